/*
 * Renders a vertical offers feed with two header rows: position 0 holds a horizontal brand bar,
 * position 1 a title, and each later position shows offers[position - 2]. If the last offer has a
 * negative id, it is a placeholder rendered as a footer: id -1 shows a progress bar and id -2 a
 * reload button. Clicking reload removes the placeholder and asks the fragment to load the next
 * page of ten. Call setFragment before a reload can be clicked, and setStoreLimit before the brand
 * row is bound. Tapping an offer logs an event and opens its store screen.
 */
package recyclerAdapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ElasticSearchStoreFragment;
import fragment.NewOffersFragment;

import helper.DataPresenter;
import helper.Helper;

import java.util.ArrayList;

import model.Brand;
import model.Offer;

public class NewOffersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to BrandBarRecyclerAdapter when it is created and again through Limit on every bind
     * of row 0. It stays 0 unless setStoreLimit is called.
     */
    int storeLimit;
    Activity activity;
    ArrayList<Offer> offers;
    ArrayList<Brand> brands;
    boolean isPersian=false;
    /**
     * Created on the first bind of position 0 and then kept, so rebinding the brand row refreshes
     * this same instance instead of building a new one.
     */
    BrandBarRecyclerAdapter adapter;
    Typeface tf;
    String title;
    /**
     * Receives the LoadItems call from the reload button, so setFragment must run before a
     * failed-load footer can be tapped.
     */
    NewOffersFragment fragment;
    public NewOffersRecyclerAdapter(Activity activity, ArrayList<Brand> brands, ArrayList<Offer> offers, String title) {
        this.activity = activity;
        this.offers = offers;
        this.brands = brands;
        this.title=title;
        // The language is read once, at construction, and decides for every row whether Farsi
        // text, right alignment and the IRANSans typeface are used.
        isPersian=activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
        tf= Typeface.createFromAsset(activity.getAssets(),"fonts/IRANSans_Light.ttf");
    }
    public void setFragment(NewOffersFragment fragment){
        this.fragment=fragment;
    }
    public void setStoreLimit(int limit){
        storeLimit=limit;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is offers.size() + 1 because two header rows come first. For example,
        // with 11 offers whose last id is -1, position 12 returns type 3. The position > 1 guard
        // stops an empty list (size 0, position 1) from reading offers.get(-1).
        if(offers.size()+1==position&&position>1) {
            if (offers.get(position-2).getId() < 0) {
                //this item is the last one and helps when the network is really bad...
                return 3;
            }
        }
        // Any position that is not the footer maps by index: 0 to the brand bar, 1 to the title,
        // and everything else to an offer card.
        switch(position) {
            case 0:
                //brand layout
                return 0;
            case 1:
                //title layout
                return 1;
                default:
                //offers layout
                return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four layouts are inflated on each call, and only the one matching viewType is
        // wrapped. Type 2, or any unknown type, falls through to the offer holder.
        View brandsView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_recycler_view, parent, false);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_title, parent, false);
        View offerView = LayoutInflater.from(activity).inflate(R.layout.new_offers_adapter, parent, false);
        View footer = LayoutInflater.from(activity).inflate(R.layout.progress_layout, parent, false);
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {

            case 0:
                viewHolder = new ViewHolder0(brandsView);
                break;
            case 1:
                viewHolder = new ViewHolder1(titleView);
                break;
            case 3:
                viewHolder=new ViewHolder3(footer);
                break;
            default:
                viewHolder = new ViewHolder2(offerView);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            //event with id -1 is related to the situations that the system is loading more and with -2 is related to when there is no new item but the system did not load anything new or it failed
            if(offers.size()+1==position&&position>1&&offers.get(position-2).getId() < 0) {
                    //set listener to retry to load the next page
                    ((ViewHolder3) holder).reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The placeholder is always the last offer, so removing it leaves only
                            // real offers.
                            offers.remove(offers.size() - 1);
                            // After the removal, size + 2 equals the footer's old adapter position
                            // (old size + 1). With 21 entries before the removal, 20 remain and
                            // position 22 is reported removed.
                            notifyItemRemoved(offers.size() + 2);
                            // The page number is taken from the real offers left. With 20 of them,
                            // 20 / 10 + 1 requests page 3.
                            fragment.LoadItems(offers.size() / 10 + 1);
                        }
                    });
                    //show different view according to the state
                    if (offers.get(position-2).getId()== -1) {
                        //it means that we are loading more items and should show the progress bar
                        System.out.println("ID = -1");
                        ((ViewHolder3) holder).reload.setVisibility(View.GONE);
                        ((ViewHolder3) holder).progress.setVisibility(View.VISIBLE);
                    } else if (offers.get(position-2).getId()== -2) {
                        //it represents the situation that the system did not load a new item and it shows reload layout
                        System.out.println("ID = -2");
                        ((ViewHolder3) holder).reload.setVisibility(View.VISIBLE);
                        ((ViewHolder3) holder).progress.setVisibility(View.GONE);
                    }

            }else if (position == 0) {
                // The holder can be rebound, so the horizontal layout manager is attached only the
                // first time.
                if( ((ViewHolder0) holder).recyclerView.getLayoutManager()==null){
                    ((ViewHolder0) holder).recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
                }
                ((ViewHolder0) holder).recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                if (adapter == null) {
                    adapter = new BrandBarRecyclerAdapter(brands, activity, storeLimit);
                    System.out.println("Null bood");
                }
                // The limit is pushed on each bind, so a setStoreLimit call made after the adapter
                // was built still reaches the brand bar.
                adapter.Limit(storeLimit);
                //set the Adapter if it hasn't been set, otherwise refresh it
                if (((ViewHolder0) holder).recyclerView.getAdapter() == null) {
                    ((ViewHolder0) holder).recyclerView.setAdapter(adapter);
                } else {
                    // The inner list already uses this adapter, so it is only told its data
                    // changed rather than being reattached.
                    adapter.notifyDataSetChanged();
                }
            } else if (position == 1) {
                // With a null title, no text is set here, so the row keeps whatever text it had
                // before.
                if (holder.getItemViewType() == 1 && title != null) {
                    ((ViewHolder1) holder).text.setText(title.toUpperCase());
                }
                ((ViewHolder1) holder).text.setBackgroundColor(Color.parseColor("#FFFFFF"));
                if (isPersian) {
                    ((ViewHolder1) holder).text.setTypeface(tf);
                }
                System.out.println("time2");
            } else {
                //Presents the offers layout
                if (activity.getResources().getBoolean(R.bool.isTab)) {//if the screen is tablet and large
                    ((ViewHolder2) holder).layout.getLayoutParams().height = Helper.getScreenWidth(activity) / 3;
                }
                ((ViewHolder2) holder).layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, so the
                        // offer index (adapterPos - 2) stays correct after items are inserted or
                        // removed. A value of -1 means the holder is no longer in the adapter, and
                        // the click is ignored.
                        int adapterPos = holder.getAdapterPosition();
                        if (adapterPos >= 0) {
                            Bundle bundle = new Bundle();
                            // The offer id and English title are logged as a DISCOUNT_SELECT event
                            // before the store screen opens for that offer id.
                            bundle.putInt("item_id", offers.get(adapterPos - 2).getId());
                            bundle.putString("item_name", offers.get(adapterPos - 2).getTitle());
                            bundle.putString("content_type", "DISCOUNT");
                            ((MainActivity) activity).logEvents(bundle, "DISCOUNT_SELECT");
                            ((MainActivity) activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(null, offers.get(adapterPos - 2).getId()));
                        }
                    }
                });
                ((ViewHolder2) holder).title.setTypeface(DataPresenter.getHelvetica(activity), Typeface.BOLD);
                //since the text can be either Farsi or English, the text must set separately for system to be able to decide the right Alignment
                if (isPersian) {
                    ((ViewHolder2) holder).title.setText(offers.get(position - 2).getFarsi_title());
                    // addRule adds to the title's existing layout params, anchoring it to the
                    // parent's right edge for Farsi text.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewHolder2) holder).title.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((ViewHolder2) holder).title.setLayoutParams(layoutParams);
                    ((ViewHolder2) holder).title.setTypeface(tf, Typeface.BOLD);
                } else {
                    // A null English title leaves the previous text in the view, and the alignment
                    // below is still applied.
                    if (offers.get(position - 2).getTitle() != null)
                        ((ViewHolder2) holder).title.setText(offers.get(position - 2).getTitle().toUpperCase());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewHolder2) holder).title.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((ViewHolder2) holder).title.setLayoutParams(layoutParams);
                }

                // The subtitle follows the same language rule as the title, but without the null
                // check.
                if (isPersian) {
                    ((ViewHolder2) holder).subtitle.setText(offers.get(position - 2).getFarsi_subtitle());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewHolder2) holder).subtitle.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((ViewHolder2) holder).subtitle.setLayoutParams(layoutParams);
                    ((ViewHolder2) holder).subtitle.setTypeface(tf);
                } else {
                    ((ViewHolder2) holder).subtitle.setText(offers.get(position - 2).getSubtitle());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewHolder2) holder).subtitle.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((ViewHolder2) holder).subtitle.setLayoutParams(layoutParams);
                }
                //load the image fitted to the banner view
                Picasso.with(activity)
                        .load("http://app-server.example" + offers.get(position - 2).getPhoto())
                        .fit()
                        .into(((ViewHolder2) holder).banner);
            }

    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it moves whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // Two header rows, the brand bar and the title (empty without one), as the view types
        // place them. A null offers list counts as zero offers.
        int size=0;
        if(offers!=null)
        size=size+offers.size();
        size=size+2;
        return size;
    }
    /**
     * Holds the inner RecyclerView that shows the brand bar on row 0.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        public ViewHolder0(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);
        }
    }

    /**
     * Holds the title text on row 1. The main container is looked up but not changed when the row
     * is bound.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        public HelveticaTextView text;
        public LinearLayout main;

        public ViewHolder1(View itemView) {
            super(itemView);
            text = (HelveticaTextView) itemView.findViewById(R.id.elastic_search_inner_title_text);
            main = (LinearLayout) itemView.findViewById(R.id.elastic_search_inner_title_main);
        }
    }


    /**
     * Holds the offer card's banner image, title, subtitle and its clickable container.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        public ImageView banner;
        public HelveticaTextView title;
        public HelveticaTextView subtitle;
        public RelativeLayout layout;

        public ViewHolder2(View itemView) {
            super(itemView);
            banner = (ImageView) itemView.findViewById(R.id.new_offers_adapter_imageview);
            title = (HelveticaTextView) itemView.findViewById(R.id.new_offers_adapter_title);
            subtitle = (HelveticaTextView) itemView.findViewById(R.id.new_offers_adapter_subtitle);
            layout = (RelativeLayout) itemView.findViewById(R.id.new_offers_adapter_layout);
        }
    }
    /**
     * Holds the footer's two states. Binding makes exactly one of progress and reload visible,
     * depending on the placeholder id.
     */
    class ViewHolder3 extends RecyclerView.ViewHolder {
        public LinearLayout progress;
        public LinearLayout reload;
        public ViewHolder3(View itemView) {
            super(itemView);
            reload=(LinearLayout)itemView.findViewById(R.id.reload);
            progress=(LinearLayout)itemView.findViewById(R.id.progress);
        }
    }
}
