/*
 * Binds a list of payment requests to rows that each show a method icon, address, creation date,
 * amount with currency sign and a colored status. The list given to the constructor is kept by
 * reference and read on every bind. onCreateViewHolder stores the parent's context, which
 * onBindViewHolder later uses to look up status colors. RecyclerView creates a holder before it
 * binds one, so the context is set by then.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Model.PaymentRequestModel;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Variables;

import java.util.ArrayList;

public class PaymentRequestAdapter extends RecyclerView.Adapter<PaymentRequestAdapter.MyViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    private ArrayList<PaymentRequestModel> paymentRequestModelArrayList;

    public PaymentRequestAdapter(ArrayList<PaymentRequestModel> paymentRequestModelArrayList) {
        this.paymentRequestModelArrayList = paymentRequestModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.payement_request_listview, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The wallet is compared in order with the first five entries of Config.wallets, and each
        // entry picks its own icon. A value matching none of them gets the fallback icon, and a
        // null wallet throws here.
        if (paymentRequestModelArrayList.get(position).getWallet().equals(Config.wallets[0])) {
            holder.paymentMethod.setImageResource(R.drawable.bitcoin);
        } else if (paymentRequestModelArrayList.get(position).getWallet().equals(Config.wallets[1])) {
            holder.paymentMethod.setImageResource(R.drawable.litecoin);
        } else if (paymentRequestModelArrayList.get(position).getWallet().equals(Config.wallets[2])) {
            holder.paymentMethod.setImageResource(R.drawable.etherium);
        } else if (paymentRequestModelArrayList.get(position).getWallet().equals(Config.wallets[3])) {
            holder.paymentMethod.setImageResource(R.drawable.paypal);
        } else if (paymentRequestModelArrayList.get(position).getWallet().equals(Config.wallets[4])) {
            holder.paymentMethod.setImageResource(R.drawable.mobile_recharge);
        } else {
            holder.paymentMethod.setImageResource(R.drawable.other);
        }

        holder.paymentAddress.setText(paymentRequestModelArrayList.get(position).getAddress());
        holder.paymentDate.setText(paymentRequestModelArrayList.get(position).getCreated());
        // The amount is joined as text with the sign after it, so an amount of 25 shows as 25
        // followed by the sign.
        holder.paymentAmount.setText(paymentRequestModelArrayList.get(position).getAmount() + Variables.currency_sign);

        // The status is lowercased only for the comparison, so Pending and PENDING both match,
        // while the label set below keeps the original casing. A status outside these three leaves
        // the text color as it was.
        if (paymentRequestModelArrayList.get(position).getStatus().toLowerCase().equals("pending")) {
            holder.paymentStatus.setTextColor(context.getResources().getColor(R.color.yellow_900));
        } else if (paymentRequestModelArrayList.get(position).getStatus().toLowerCase().equals("completed")) {
            holder.paymentStatus.setTextColor(context.getResources().getColor(R.color.green_700));
        } else if (paymentRequestModelArrayList.get(position).getStatus().toLowerCase().equals("rejected")) {
            holder.paymentStatus.setTextColor(context.getResources().getColor(R.color.red_700));
        }
        holder.paymentStatus.setText(paymentRequestModelArrayList.get(position).getStatus());

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView paymentMethod;
        TextView paymentAddress, paymentDate, paymentAmount, paymentStatus;

        /**
         * Looks up each row view once, so binding does no view searches.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            paymentMethod = (ImageView) itemView.findViewById(R.id.payment_method);
            paymentAddress = (TextView) itemView.findViewById(R.id.payment_address);
            paymentDate = (TextView) itemView.findViewById(R.id.payment_date);
            paymentAmount = (TextView) itemView.findViewById(R.id.payment_amount);
            paymentStatus = (TextView) itemView.findViewById(R.id.payment_state);

        }
    }

    @Override
    public int getItemCount() {
        return paymentRequestModelArrayList.size();
    }
}
