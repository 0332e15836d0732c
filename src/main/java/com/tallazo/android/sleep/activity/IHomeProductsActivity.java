/*
 * Lets the user pick products from a list fetched in the background and hands the chosen ids back
 * to the caller. onCreate reads the pick mode and any preselected ids from the intent, then starts
 * ProductsTask. The task shows a cancelable loading dialog and, on a non-null result, installs a
 * ProductsArrayAdapter and dismisses the dialog. Each row's checkbox adds or removes its product
 * id in productIds, the list that finish() packs into the result intent; in single mode the first
 * check closes the screen. Typing in the filter field filters the adapter, and a fling pauses
 * image loading in the visible rows.
 */
package com.tallazo.android.sleep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.ihome.api.models.IHomeProduct;
import com.tallazo.android.sleep.ihome.api.task.IHomeProductsTask;
import com.tallazo.android.sleep.utilility.image.ImageProcessor;
import com.tallazo.android.sleep.utilility.image.MaskImageProcessor;
import com.tallazo.android.sleep.widget.AsyncImageView;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

import java.util.ArrayList;
import java.util.List;

public class IHomeProductsActivity extends BaseActivity implements AbsListView.OnScrollListener{

    /**
     * Key for both the incoming String[] of preselected ids and the String[] that finish() puts in
     * the result.
     */
    public static final String EXTRA_PRODUCTS_KEY = "products";
    /**
     * In single mode, checking any box ends the screen at once; multiple mode waits for the user
     * to leave.
     */
    public static final int EXTRA_MODE_PICK_SINGLE = 0;
    public static final int EXTRA_MODE_PICK_MULTIPLE = 1;
    public static final String EXTRA_MODE_KEY = "mode";

    /**
     * Id passed to showDialog, onCreateDialog and dismissDialog for the loading spinner.
     */
    private static final int                DIALOG_LOADING_PRODUCTS  = 10;
    
    private EditText                    productsFilterEditText;
    private ListView                  productsListView;
    
    private ProductsArrayAdapter        productsArrayAdapter;
    
    /**
     * Ids in the order they were added: preselected ones first, then each newly checked one.
     * Unchecking removes only the first equal entry.
     */
    private ArrayList<String>           productIds;

    private ProductsTask                  productsTask;
    
    private int                         mode = EXTRA_MODE_PICK_SINGLE;
    
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter stays null until the task delivers products, so text typed before then
            // filters nothing. The standard ArrayAdapter filter matches against each item's
            // toString().
            if (productsArrayAdapter != null && productsArrayAdapter.getFilter() != null)
                productsArrayAdapter.getFilter().filter(s);
        }
        
    };
    
    private CompoundButton.OnCheckedChangeListener productCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the product id that getView attached to this checkbox.
            String productId = (String) buttonView.getTag();
            if (isChecked) {
                productIds.add(productId);
                // With preselected ids ["a"] and the user checking "b", single mode returns ["a",
                // "b"], not just "b".
                if (mode == EXTRA_MODE_PICK_SINGLE)
                    finish();
            }
            else
                productIds.remove(productId);

        }
    };
    
    private DialogInterface.OnCancelListener loadingProductsOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Stops the fetch so its onPostExecute does not run against a closing screen.
            productsTask.cancel(true);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ihome_products);
        super.onCreate(savedInstanceState);
        
        setBarTitle(R.string.ihome_products_bar_title);
        
        //Get the extras
        Intent intent = getIntent();
        // Any value other than EXTRA_MODE_PICK_SINGLE behaves like multiple, since only equality
        // with single is tested.
        mode = intent.getIntExtra(EXTRA_MODE_KEY, EXTRA_MODE_PICK_SINGLE);

        //Create the arraylist for product ids
        productIds = new ArrayList<String>();
        // Null when the caller passed no selection, which leaves the list empty.
        String[] ids = intent.getStringArrayExtra(EXTRA_PRODUCTS_KEY);
        if (ids != null)
        {
            for (int x = 0; x < ids.length; x++) {
                productIds.add(ids[x]);
            }
        }
        
        //Setup EditText
        productsFilterEditText = (EditText) findViewById(R.id.products_filter_edit_text);
        productsFilterEditText.addTextChangedListener(filterTextWatcher);
        
        //Setup ListView
        productsListView = (ListView) findViewById(R.id.products_list_view);
        // The activity itself receives scroll-state changes so it can pause and resume row images.
        productsListView.setOnScrollListener(this);
        
        //Execute AsyncTask
        productsTask = new ProductsTask();
        // A task runs only once; its onPreExecute shows the loading dialog before the fetch
        // begins.
        productsTask.execute();
    }
    
    /**
     * Every call, including the default back press and the single-pick path, sets RESULT_OK with
     * the current ids, so the caller gets an array, possibly empty.
     */
    @Override
    public void finish() {
        //Set the data on the intent
        String[] ids = new String[productIds.size()];
        // toArray fills the presized array, giving for example a two-element String[] for two
        // checked ids.
        ids = productIds.toArray(ids);
        Intent data = new Intent();
        data.putExtra(EXTRA_PRODUCTS_KEY, ids);
        
        //Set the result
        setResult(Activity.RESULT_OK, data);
        
        //Call superclass
        super.finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
        case DIALOG_LOADING_PRODUCTS:
            ProgressDialog loadingProductsDialog = new ProgressDialog(this);
            dialog = loadingProductsDialog;
            
            // Cancelable, so pressing back on the spinner runs loadingProductsOnCancelListener,
            // which stops the task and closes the screen.
            loadingProductsDialog.setCancelable(true);
            loadingProductsDialog.setOnCancelListener(loadingProductsOnCancelListener);
            loadingProductsDialog.setIndeterminate(true);
            loadingProductsDialog.setMessage(getString(R.string.ihome_products_dialog_loading_products));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Products that arrive after the screen is gone are dropped, not shown on it.
        productsTask.cancel(true);
  
        productsFilterEditText.removeTextChangedListener(filterTextWatcher);
        
        // Need to look through the products
        ListView lv = (ListView) findViewById(R.id.products_list_view);
        // Clears the background drawables of the rows still attached so they no longer call back
        // into those views. A row lacking the table_row view gives a null, and the empty catch
        // swallows the resulting exception.
        for ( int i = 0; i < lv.getChildCount(); i++ ) {
            View view = lv.getChildAt(i).findViewById(R.id.table_row); 
            try {
                Drawable d = view.getBackground();
                if ( d != null ) {
                    d.setCallback(null);
                } 
                view.setBackgroundDrawable(null);
            } catch (Exception e) {
            }
        }
        
        // extra effort to force gc
        System.gc();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (productsListView == listView) {
            // Images pause only during a fling and resume on idle or on touch scrolling.
            searchAsyncImageViews(listView, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }
    }
    
    /**
     * Looks one level deep, at each visible row, and finds the image view by id within that row.
     */
    private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.table_row_image_view);
            
            if (imageView != null) {
                imageView.setPaused(pause);
            }
        }
    }
    
    private class ProductsArrayAdapter extends ArrayAdapter<IHomeProduct> {
        
        private LayoutInflater layoutInflater;
        
        private ImageProcessor imageProcessor;

        public ProductsArrayAdapter(Context context, List<IHomeProduct> objects) {
            // View.NO_ID is passed as the layout resource; it is never inflated because getView
            // builds every row itself.
            super(context, View.NO_ID, objects);
            layoutInflater = getLayoutInflater();
            // A single processor is shared by all rows this adapter builds.
            imageProcessor = new MaskImageProcessor(15.0f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IHomeProduct product = getItem(position);
            
            TableRowWrapper tableRowWrapper;
            View view = convertView;
            // New rows get a TableRowWrapper stored as the tag, and recycled rows reuse it, so
            // every row this method returns carries one.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.table_row, parent, false);
                tableRowWrapper = new TableRowWrapper(view);
                view.setTag(tableRowWrapper);
            } 
            else
                tableRowWrapper = (TableRowWrapper) view.getTag();
                
            tableRowWrapper.getPrimaryLabel().setText(product.getName());
            tableRowWrapper.getSecondaryLabel().setText(product.getDescription());
            tableRowWrapper.setSecondaryLabelVisibility(true);
            
            tableRowWrapper.setCheckboxVisibility(true);
            // The listener and tag are cleared before the check state is restored. Otherwise, a
            // recycled row that showed checked product "a" and now shows unchecked "b" would fire
            // setChecked(false) on the old listener and remove "a". In single mode, a restored
            // check would even close the screen.
            tableRowWrapper.getCheckbox().setOnCheckedChangeListener(null);
            tableRowWrapper.getCheckbox().setTag(null);
            // The box reflects membership in productIds, so selections survive scrolling and
            // filtering.
            tableRowWrapper.getCheckbox().setChecked(productIds.contains(product.getId()));
            tableRowWrapper.getCheckbox().setTag(product.getId());

            tableRowWrapper.getCheckbox().setOnCheckedChangeListener(productCheckedChangeListener);
            
            tableRowWrapper.setImageViewVisibility(true);
            
            tableRowWrapper.getImageView().setImageProcessor(imageProcessor);
            // The image view gets the URL and the shared processor; loading is its job and can be
            // paused by searchAsyncImageViews.
            tableRowWrapper.getImageView().setUrl(product.getImageUrl());
                
            return view;
        }
        
    }
    
    private class ProductsTask extends IHomeProductsTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            showDialog(DIALOG_LOADING_PRODUCTS);
        }
        
        @Override
        protected void onPostExecute(Object products) {
            super.onPostExecute(products);
            
            // Only a non-null result replaces the adapter and dismisses the dialog. The cast takes
            // the result to be a List of IHomeProduct.
            if (products != null) {
                //Update the ProductsArrayAdapter
                productsArrayAdapter = new ProductsArrayAdapter(IHomeProductsActivity.this, (List) products);
                
                //Set the ProductsArrayAdapter to the ListView
                productsListView.setAdapter(productsArrayAdapter);
                
                //dismiss the dialog
                dismissDialog(DIALOG_LOADING_PRODUCTS);
            }
        }
        
    }
}
