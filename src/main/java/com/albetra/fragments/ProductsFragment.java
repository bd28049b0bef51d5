/*
 * Lists products that can be bought with coins and runs the purchase. ProductsTask loads the list
 * once the activity exists. Tapping a row stores it in the product field and asks for
 * confirmation. The Get button calls getProduct, which starts BuyProductTask for that stored
 * product. On success handleBuyResponse lowers the user's coin count locally and saves the user.
 * Errors from the list request become toasts, and purchase errors go to handleError.
 */
package com.albetra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.adapters.ProductsAdapter;
import com.albetra.models.Product;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSProductsAdapter;
import com.albetra.wsclient.WSResponse;

import java.util.List;

public class ProductsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ProgressBar progressBar;
	private TextView noRecordText;
	private List<Product> products;
	/**
	 * Product chosen in the last onItemClick; BuyProductTask and handleBuyResponse both read it,
	 * so it must not change between confirming and the response.
	 */
	private Product product;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_products, container, false);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		noRecordText = (TextView) contentView.findViewById(R.id.tv_no_record);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
		if(getActivity() != null)
			new ProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class ProductsTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return WSProductsAdapter.get(getActivity().getApplicationContext(), getUser().getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if(result.getStatusCode() == WSResponse.OK){
				handleResponse(result);
			} else if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
				showToast(getString(result.getMessageId()));
			} else {
				showToast(result.getStatusMessage());
			}
		}
	}

	private void handleResponse(Response response){
		// Skips the update if the fragment was detached while the request ran.
		if(getActivity() != null) {
			products = response.getProducts();
			if (products.size() == 0) {
				noRecordText.setVisibility(View.VISIBLE);
			} else {
				listView.setAdapter(new ProductsAdapter(getActivity(), products));
			}
		}
	}

	private void handleBuyResponse(Response response){
		showToast("Your request is being processed. We will contact you soon.");

		// Deducts the price locally and clamps at zero: 500 coins less a 200-coin product leaves
		// 300, while 150 coins leaves 0 instead of -50.
		int total = getUser().getCoins() - product.getCoins();
		if(total < 0)
			total = 0;
		getUser().setCoins(total);
		// saveUser runs after setCoins so that the lowered balance is the one stored.
		saveUser();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored in a field because the dialog's click listener and the purchase task run later
		// and need the same product.
		product = products.get(position);
		new AlertDialog.Builder(getActivity())
				.setTitle("Redeem Coins")
				.setMessage("Get " + product.getName() + " for " + product.getCoins() + " coins?")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton("Get", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getProduct();
					}
				}).show();
	}

	private void getProduct(){
		//call web service
		new BuyProductTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the purchase for the stored product while a progress dialog is shown.
	 */
	private class BuyProductTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return WSProductsAdapter.buy(getActivity().getApplicationContext(), getUser().getId(), product.getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if(result.getStatusCode() == WSResponse.OK){
				handleBuyResponse(result);
			} else {
				handleError(result);
			}
		}
	}

}
