/*
 * Turns a list of transaction orders into list rows. Each row shows goods name, app name, date,
 * formatted amount with currency, and state. getView inflates a row layout only when no recycled
 * view is given, and caches its text views in a ViewHolder stored as the view's tag. A recycled
 * row reuses the cached views and only resets their text. The date column shows the order time up
 * to its first space.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinevia.paysdk.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class TransactionOrderAdapter extends BaseAdapter implements Serializable {

    private Context context;
    private List<TransactionOrder> orders;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference; changes to it show in the rows only after the adapter is told
     * its data changed.
     */
    public TransactionOrderAdapter(List<TransactionOrder> orders, Context context) {
        this.orders = orders;
        this.context = context;
        this.inflater= LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id does not follow an order when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row gets its layout inflated and its text views looked up once, then stored in a
        // holder.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context,"com_prinevia_transaction_order_item"), null);

            TextView goodsNameView = (TextView) convertView.findViewById(ResourceUtils.getViewId(context,"goodsname"));
            TextView amountView = (TextView) convertView.findViewById(ResourceUtils.getViewId(context,"money"));
            TextView dateView = (TextView) convertView.findViewById(ResourceUtils.getViewId(context,"date"));
            TextView stateView = (TextView) convertView.findViewById(ResourceUtils.getViewId(context,"state"));
            TextView appNameView = (TextView)convertView.findViewById(ResourceUtils.getViewId(context,"appname"));
            
            // Splitting on a space keeps only the part before the first space for the date. A time
            // "X Y" shows "X"; a time with no space shows in full; an empty string gives a single
            // empty element.
            String[] times = orders.get(position).getTime().split(" ");
            
            goodsNameView.setText(orders.get(position).getGoodsName());
            appNameView.setText(orders.get(position).getAppName());
            dateView.setText(times[0]);
            // The amount string must parse as a double, or NumberFormatException is thrown.
            amountView.setText(Utils.formatAmount(Double.parseDouble(orders.get(position).getAmount())) + " " + orders.get(position).getCurrency());
            stateView.setText(orders.get(position).getState());

            holder.goodsNameView = goodsNameView;
            holder.dateView = dateView;
            holder.amountView = amountView;
            holder.stateView = stateView;
            holder.appNameView = appNameView;
            
            // The holder is attached as the tag so a recycled row can skip findViewById.
            convertView.setTag(holder);
        } else {
            // A recycled row reads back its holder and rewrites all five texts, so no text from
            // the previous order remains.
            holder = (ViewHolder) convertView.getTag();

            holder.goodsNameView.setText(orders.get(position).getGoodsName());
            holder.appNameView.setText(orders.get(position).getAppName());
            String[] times = orders.get(position).getTime().split(" ");

            holder.dateView.setText(times[0]);
            holder.amountView.setText(Utils.formatAmount(Double.parseDouble(orders.get(position).getAmount())) + " " + orders.get(position).getCurrency());
            holder.stateView.setText(orders.get(position).getState());

        }
        return convertView;
    }


    /**
     * Caches the row's five text views so a recycled row skips the view lookups.
     */
    class ViewHolder implements Serializable {
        TextView goodsNameView;
        TextView appNameView;
        TextView amountView;
        TextView dateView;
        TextView stateView;
    }
}
