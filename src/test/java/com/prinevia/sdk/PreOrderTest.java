package com.prinevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.prinevia.paysdk.PaymentState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreOrderTest {

	private PreOrder preOrder() throws Exception {
		PrePlaceOrderRequest request = new PrePlaceOrderRequest();
		request.setAppId("app");
		request.setOrderId("order-1");
		request.setCpUserId("player-1");
		request.setAmount(0.99);
		request.setCurrency("USD");
		request.setCountryCode("TH");
		request.setSign(request.generateSign("secret"));
		return new PrePlaceOrderTask(RuntimeEnvironment.getApplication()).execute(request).get(10, TimeUnit.SECONDS);
	}

	private QueryResult query(String cyOrderId) throws Exception {
		OrderRequest request = new OrderRequest();
		request.setCyOrderId(cyOrderId);
		request.setSign(request.createSign("secret"));
		return new QueryOrderTask(RuntimeEnvironment.getApplication()).execute(request).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void readsThePreOrderTheServerGives() throws Exception {
		PreOrder preOrder = preOrder();
		assertEquals(0, preOrder.getErrorCode());
		assertEquals("player-1", preOrder.getAccount().getUserId());
		assertEquals(99, preOrder.getPreOrder2().getGeniesPrice(), 0);
		assertEquals("USD", preOrder.getPaymentInfo().getCurrency());
		assertEquals("TH", preOrder.getPriceInfo().getCountry());
		ChannelCategory category = preOrder.getPaymentInfo().getCategories().get(0);
		assertEquals(2, category.getType());
		PaymentChannel wallet = preOrder.getPriceInfo().getChannelGroups().get(0).getChannels().get(0);
		assertEquals("-1", wallet.getCode());
		assertEquals(0.99, wallet.getPrice(), 0);
	}

	@Test
	public void anOrderQueriesUnpaidAndAnUnknownOneAsServerError() throws Exception {
		QueryResult unpaid = query(preOrder().getPreOrder2().getCyOrderId());
		assertEquals(PaymentState.STATUS_PROCESSING, unpaid.getPaymentState());
		assertFalse(unpaid.isSuccess());
		assertEquals(-1, query("CY-unknown").getCode());
	}

	@Test
	public void theOrderSignIsOneUnderThreeNamesAndCoversTheSecret() {
		OrderRequest request = new OrderRequest();
		request.setCyOrderId("CY1");
		request.setAppId("app");
		assertEquals(request.generateSign("secret"), request.buildSign("secret"));
		assertEquals(request.generateSign("secret"), request.createSign("secret"));
		assertNotEquals(request.generateSign("secret"), request.generateSign("other"));
	}
}
