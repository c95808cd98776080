/*
 * Lists tests in two row kinds chosen by each item's test type: "Automate" items get a summary row
 * and "Manual" items a manual row. getItemViewType maps the type string to 0 or 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * fills it, turning the numeric result code into status and dot images. Only manual rows report
 * taps, passing their item to the click listener. The filterType given to the constructor decides
 * whether summary rows show their edit icon.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.AutomatedTestListModel;

import java.util.List;

import app.listeners.TestClickListener;

public class TestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AutomatedTestListModel> tests;

    TestClickListener clickListener;

    Context context;

    /**
     * Compared case-insensitively with "Automate" when binding summary rows, to hide or show their
     * edit icon.
     */
    private String filterType;

    public TestListAdapter(Context context, List<AutomatedTestListModel> list,TestClickListener clickListener,String filterType) {
        this.tests = list;
        this.clickListener = clickListener;
        this.context = context;
        this.filterType = filterType;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A string switch compares with equals, so the match is case-sensitive ("manual" does not
        // match), and a null test type throws a NullPointerException.
        switch (tests.get(position).getTest_type()){
            case "Automate":
                return 0;
            case "Manual":
                return 1;
        }
        // Any other type falls back to the base class, which returns 0, so such an item is built
        // and bound as a summary row.
        return  super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Uses the same mapping as onCreateViewHolder, so each holder is cast to the class its
        // view type created.
        switch (getItemViewType(position)){
            case 0:
                final AutomatedTestListModel modelsum = tests.get(position);
                SummaryViewHolder viewHoldersum = (SummaryViewHolder) holder;
                viewHoldersum.name.setText(modelsum.getName());
                viewHoldersum.testIcon.setImageResource(modelsum.getResource());
                // Tints the whole icon with one colour, whatever colours the drawable has itself.
                viewHoldersum.testIcon.setColorFilter(context.getResources().getColor(R.color.iconcolor));
                // With filterType "automate" the icon is INVISIBLE, which still reserves its
                // space, unlike GONE; any other filterType shows it.
                viewHoldersum.editIcon.setVisibility(filterType.equalsIgnoreCase("Automate") ? View.INVISIBLE : View.VISIBLE);

                // Status codes -1 and 0 show the false icon and 1 shows the true icon; -3 and any
                // other code clear the icon a recycled row may still show.
                switch (modelsum.getResult()) {
                    case -3:
                    default:
                        viewHoldersum.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        break;
                    case -1:
                    case 0:
                        viewHoldersum.status.setBackgroundResource(R.drawable.ic_icon_false);
                        break;

                    case 1:
                        viewHoldersum.status.setBackgroundResource(R.drawable.ic_icon_true);
                        break;
                }

                viewHoldersum.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            case 1:
                final AutomatedTestListModel modelman = tests.get(position);
                ManualTestViewHolder viewHolderMan = (ManualTestViewHolder) holder;
                viewHolderMan.name.setText(modelman.getName());
                viewHolderMan.icon.setImageResource(modelman.getResource());
                // In manual rows, -3 shows a disabled dot and a transparent status, and 3 shows
                // the false icon; other codes show no dot, and unknown ones a transparent status.
                viewHolderMan.dot.setBackgroundResource(0);
                switch (modelman.getResult()) {
                    case -3:
                        viewHolderMan.dot.setBackgroundResource(R.drawable.rounded_disabled);
                        viewHolderMan.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        break;
                    case -1:
                    case 0:
                    case 3:
                        viewHolderMan.status.setBackgroundResource(R.drawable.ic_icon_false);
                        break;
                    case 1:
                        viewHolderMan.status.setBackgroundResource(R.drawable.ic_icon_true);
                        break;
                    default:
                        viewHolderMan.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        break;
                }
                // Stores the bound position on the name view, where code holding that view can
                // read it back with getTag.
                viewHolderMan.name.setTag(position);

                viewHolderMan.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // modelman is captured when the row is bound, so the listener receives the
                        // item this row showed at its last bind.
                        clickListener.onTestClicked(modelman);

                    }
                });
                break;

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            switch (viewType){
                case 0:
                    // Inflated with the parent's context and without attaching, because
                    // RecyclerView adds the row itself.
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.summary_row, viewGroup, false);
                    return new SummaryViewHolder(v);
                case 1:
                    View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_test_manual, viewGroup, false);
                    return new ManualTestViewHolder(v1);
            }

            // Reached only for view types other than 0 and 1, which getItemViewType never returns
            // since its fallback gives 0.
            return null;

    }



    /* ViewHolder for contents*/
    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView editIcon;

        public ImageView status;

        public LinearLayout parent;
        public ImageView testIcon;



        /**
         * Looks up the summary row's child views once, so each later bind reuses them.
         */
        public SummaryViewHolder(View v) {
            super(v);


            name = v.findViewById(R.id.txtViewTestName);
            status = v.findViewById(R.id.imgViewStatus);
            editIcon = v.findViewById(R.id.editIV);
            parent = v.findViewById(R.id.main_parent);
            testIcon = v.findViewById(R.id.testIV);

        }
    }

    /* ViewHolder for contents*/
    public class ManualTestViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView icon;
        public TextView dot;
        public ImageView status;
        public FrameLayout container;


        /**
         * Looks up the manual row's views once; container is the view that receives the tap
         * listener in onBindViewHolder.
         */
        public ManualTestViewHolder(View v) {
            super(v);


            container = v.findViewById(R.id.LinearLayoutMain);
            name = v.findViewById(R.id.txtViewTestName);
            icon = v.findViewById(R.id.imgIcon);
            dot = v.findViewById(R.id.txtViewDot);
            status = v.findViewById(R.id.imgViewStatus);


        }
    }

}
