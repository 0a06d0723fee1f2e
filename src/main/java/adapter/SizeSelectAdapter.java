/*
 * Turns a JSON object with "availables" and "size_chart" arrays into a row of selectable size
 * cells, plus a trailing cell that opens the size chart when the chart array is non-empty. init
 * parses the labels into final_items, keeping chart ids in size_id and available ids in
 * available_id so isAvailable can grey out chart sizes that are not in stock. If there is no
 * chart, or any available entry has a null id, the available labels are shown and every cell
 * counts as available. The chosen index lives in selected. Each getView pass writes that label
 * into the product, and init preselects the size already in the cart for the same product id.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SizeChart;

import fonts.HelveticaTextView;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Branch;
import model.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeSelectAdapter extends BaseAdapter {

    /**
     * size_id follows size_chart order, so it lines up with items by index. available_id holds
     * only the ids of available entries whose id is not null.
     */
    ArrayList<Integer> size_id = new ArrayList<>(), available_id = new ArrayList<>();
    String[] final_items, items, availables;
    JsonObject sizes;
    Activity activity;
    BranchesAdapter adapter;
    ArrayList<Branch> branches;
    Product product;
    int selected = -1;
    boolean isUpdating = false;

    public SizeSelectAdapter(final Activity activity , Product product , JsonObject sizes){
        this.sizes = sizes;
        this.activity = activity;
        this.product = product;
        branches = new ArrayList<>();
        init();
    }

    @Override
    public int getCount() {
        // The extra cell is the size chart entry: with three sizes and a non-empty chart the count
        // is 4, and index 3 becomes the chart cell.
        return sizes.get("size_chart").getAsJsonArray().size() == 0 ? final_items.length : final_items.length +1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call, so convertView is never reused and no state
        // carries over between cells.
        View view = inflater.inflate(R.layout.size_select_adapter, parent, false);
        if (position == final_items.length){
            view.setBackgroundResource(R.drawable.size_chart_item_background);
            ((HelveticaTextView)view.findViewById(R.id.size_select_adapter_text)).setText("Size\nChart");
            ((HelveticaTextView)view.findViewById(R.id.size_select_adapter_text)).setTextSize(11);
            // The whole sizes JSON is passed as a string extra under "result", so the chart screen
            // gets both arrays.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity , SizeChart.class);
                    i.putExtra("result" , sizes.toString());
                    activity.startActivity(i);
                }
            });
        }
        else {
            view.setBackgroundResource(R.drawable.size_select_item_back);
            ((HelveticaTextView) view.findViewById(R.id.size_select_adapter_text)).setText(final_items[position]);
            // Labels longer than four characters drop to text size 9 so they fit the cell.
            if (final_items[position].length() > 4){
                ((HelveticaTextView) view.findViewById(R.id.size_select_adapter_text)).setTextSize(9);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            // setOnClickListener makes the view clickable, so setClickable(false) has to come
            // after it to disable cells that are not available.
            if (!isAvailable(position)) {
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.size_select_item_disabled);
                ((HelveticaTextView) view.findViewById(R.id.size_select_adapter_text)).setTextColor(Color.parseColor("#888888"));
            }

            if (position == selected) {
                view.setBackgroundResource(R.drawable.size_select_item_pressed);
                ((HelveticaTextView) view.findViewById(R.id.size_select_adapter_text)).setTextColor(Color.parseColor("#FFFFFF"));
                // Product size is updated while the selected cell is drawn, so it follows selected
                // after each notifyDataSetChanged.
                product.setSize(final_items[position]);
            }
        }
        return view;
    }

    /**
     * Labels are joined with commas and then split. For example "S","M" gives "S,M,", the
     * substring drops the trailing comma, and the split gives ["S","M"].
     */
    public void init(){

        size_id = new ArrayList<>();
        available_id = new ArrayList<>();
        String temp = "";

        JsonArray availables_array = sizes.get("availables").getAsJsonArray();
        boolean isAll = false;

        if (sizes.get("size_chart").getAsJsonArray().size() != 0) {

            for (int i = 0; i < availables_array.size()  ; i++){
                try {
                    JSONObject object = new JSONObject(availables_array.get(i).toString());
                    // An entry with a null id still adds its label but sets isAll. That later
                    // makes items null, so the available labels are shown instead of the chart.
                    if (!object.isNull("id")) {
                        temp += object.getString("label") + ",";
                        available_id.add(object.getInt("id"));
                    }
                    else{
                        temp += object.getString("label") + ",";
                        isAll = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            availables = temp.substring( 0 , temp.length()-1).split(",");

            temp = "";
            JsonArray sizeChart = sizes.get("size_chart").getAsJsonArray();
            for (int i = 0; i < sizeChart.size()  ; i++){
                try {
                    JSONObject object = new JSONObject(sizeChart.get(i).toString());
                    temp += object.getString("label") + ",";
                    size_id.add(object.getInt("id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            items = isAll ? null : temp.substring( 0 , temp.length()-1).split(",");
        }
        else {
            for (int i = 0; i < availables_array.size()  ; i++){
                try {
                    JSONObject object = new JSONObject(availables_array.get(i).toString());
                    temp += object.getString("label") + ",";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("size = "+ temp.length() + "   " + temp);
            // With no chart and no available labels, the method stops here with isUpdating set,
            // and final_items is never assigned.
            if(temp.length() <=0){
                isUpdating = true;
                return;
            }
            availables = temp.substring( 0 , temp.length()-1).split(",");
            items = null;
        }

        final_items = items == null ? this.availables : this.items ;



        ArrayList<Product> cartProducts = SharedPreferencesManager.getCartProducts();
        if(cartProducts == null){
            cartProducts =new ArrayList<>();
        }


        // Each cart product with the same id whose size matches a label selects that index. If
        // several match, the last one wins.
        for(Product p : cartProducts){
            if(product.getId() == p.getId()){ /// has similar product
                String size = p.getSize();

                for(int i = 0 ;i<final_items.length; i++){
                    if (final_items[i].equals(size)){
                        setSelected(i);
                    }
                }

            }
        }


    }

    /**
     * With items null every position is available. Otherwise the chart id at pos must appear in
     * available_id. For example, chart ids [10,11,12] with available ids [11] leave only position
     * 1 enabled.
     */
    public boolean isAvailable(int pos){

        if(items == null ){
            return true;
        }
        else{
            for (int i = 0 ; i < available_id.size() ; i++){
                System.out.println("available = "+available_id.get(i));
                System.out.println("chart = "+ size_id.get(pos));

                if (size_id.get(pos).intValue() == available_id.get(i).intValue()){
                    return true;
                }
            }
            return false;
        }
    }

    public void setSelected(int position){
        selected = position;
        // Passing -1 also clears the product's size, since no cell will be drawn as selected to
        // set it.
        if(selected == -1) product.setSize(null);
        notifyDataSetChanged();
    }

}
