/*
 * Builds a colour palette from the colors.txt asset, one colour string per line, and shows each
 * entry as a swatch. Tapping a swatch applies that colour to the GenerateSet activity's target
 * text view, or, if there is none, to its target shape view. The file is read in the constructor,
 * on the calling thread.
 */
package recyclerAdapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TextColorsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> colors;
    GenerateSet activity;

    public TextColorsRecyclerAdapter(GenerateSet activity){
        this.activity = activity;
        colors = new ArrayList<>();
        // If the asset cannot be opened, the exception is printed and the list stays empty, so the
        // palette shows no swatches.
        try {
            System.err.println("Not null input file");
            BufferedReader buffreader = new BufferedReader(
                    new InputStreamReader(activity.getAssets().open("colors.txt")));
            String line;
            try {
                // The do-while adds each line read, including the final null. A file with two
                // lines gives a list of three entries before the last one is removed. An empty
                // file gives a single null, which the removal clears, leaving the list empty.
                do {
                    line = buffreader.readLine();
                    System.out.println(line);
                    colors.add(line);
                } while(line!=null);
                // the loop also adds the terminating null; drop it
                colors.remove(colors.size()-1);
            }
            catch(Exception e) {e.printStackTrace();}
        }
        catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.text_colors_item,parent,false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ColorViewHolder)holder).view.setBackgroundColor(Color.parseColor((colors.get(position))));
        ((ColorViewHolder)holder).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view target takes priority over the shape view. When neither target is
                // set, the tap does nothing.
                if(activity.getTargetTextView() != null)
                    activity.getTargetTextView().setTextColor(Color.parseColor(colors.get(position)));
                else if(activity.getTargetShapeView() != null)
                    activity.getTargetShapeView().setBackgroundColor(Color.parseColor(colors.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout view;

        public ColorViewHolder(View itemView) {
            super(itemView);
            view = (LinearLayout)itemView.findViewById(R.id.text_colors_item_main);
        }
    }
}
