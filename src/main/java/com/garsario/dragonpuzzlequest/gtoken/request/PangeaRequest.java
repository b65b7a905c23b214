package com.garsario.dragonpuzzlequest.gtoken.request;

//placeholder for different types of request
public class PangeaRequest {
}
