/*
 * Shows wishlist products as images loaded over the network and, on a tap, opens a product page
 * for that item through the main screen's navigation handler.
 */
package recyclerAdapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fragment.ProductPageFragment;

import java.util.ArrayList;

import model.Product;

import viewholder.WishListViewHolder;

public class WishListRecyclerAdapter extends RecyclerView.Adapter<WishListViewHolder>
{

    /**
     * May be null; getItemCount then reports 0, so no row is ever bound.
     */
    ArrayList<Product> products;
    /**
     * Must actually be a MainActivity, because the tap handler casts it to reach the navigation
     * handler and throws ClassCastException otherwise.
     */
    AppCompatActivity activity;

    public WishListRecyclerAdapter(ArrayList<Product> products, AppCompatActivity activity)
    {
        this.products = products;
        this.activity = activity;
    }

    @Override
    public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.wishlist_adapter, parent, false);
        return new WishListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WishListViewHolder holder, int position)
    {
        final Product product = products.get(position);
        // The image URL is a fixed host prefix joined directly to the product's photo value, so
        // that value has to be a path on that host.
        Picasso.with(activity).load("http://shop.example" + product.getPhoto()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) activity).getNavigationHandler().changeFragment(ProductPageFragment.newInstance(product));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return products != null? products.size() : 0;
    }
}
