/*
 * Shows test results as rows of two kinds chosen per item: a result of -2 yields view type 90, an
 * empty row, and any other result yields type 80, a row with the test name, its icon and a status
 * image. onCreateViewHolder builds the holder class for each type, and onBindViewHolder fills only
 * type 80 rows, leaving empty rows as inflated. getItemViewType is the one place where the result
 * code picks the row kind, so creation and binding agree on the holder class.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AutomatedTestListModel> tests;

    private final Context context;

    public ReportAdapter(Context context, ArrayList<AutomatedTestListModel> list) {
        this.context = context;
        this.tests = list;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, results 1, -2, 0 give view types 80, 90, 80, so only the middle row is
        // empty.
        if (tests.get(position).getResult()==-2)
            return  90;
        else
            return 80;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Rechecks the view type so the cast to ReportViewHolder happens only for holders created
        // as type 80.
        if (getItemViewType(position)==80){
            final AutomatedTestListModel model = tests.get(position);
            ReportViewHolder viewHolder = (ReportViewHolder) holder;
            viewHolder.name.setText(model.getName());
            viewHolder.testIcon.setImageResource(model.getResource());
            // Replaces the name set above with a first-letter-capitalised form, so "pRESSURE"
            // becomes "Pressure"; substring(0, 1) needs a name at least one character long.
            viewHolder.name.setText(model.getName().substring(0, 1).toUpperCase() + model.getName().substring(1).toLowerCase());
             // Status codes: -1 and 0 show a cross, 1 a tick, 2 a transparent background, and 3
             // the partial icon. -3 and any other code clear the icon a recycled row may still show.
             switch (model.getResult()) {

                case -3:
                default:
                    viewHolder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    break;

                case -1://fail
                case 0://fail
                    viewHolder.status.setBackgroundResource(R.drawable.ic_cross);
                    break;

                case 1://pass
                    viewHolder.status.setBackgroundResource(R.drawable.ic_icon_true);
                    break;

                case 2:
                    viewHolder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    break;

                case 3://partial
                    viewHolder.status.setBackgroundResource(R.drawable.report_status_icon_partial);
                    break;

            }
        }


    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 90:

                // Inflated against the parent without attaching, because RecyclerView adds the row
                // to the list itself.
                View v2 = LayoutInflater.from(context).inflate(R.layout.blank_view, viewGroup, false);
                return new BlankViewHolder(v2);

            case 80:
                View v1 = LayoutInflater.from(context).inflate(R.layout.item_test_report, viewGroup, false);
                return new ReportViewHolder(v1);

            default:
                // getItemViewType returns only 90 or 80, so this branch is not reached.
                return null;
        }
    }


    /* ViewHolder for contents*/
    public class ReportViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView status;
        public LinearLayout parent;
        public ImageView testIcon;


        /**
         * Looks up the row's child views once, so each later bind reuses them without searching
         * the layout.
         */
        public ReportViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.txtViewTestName);
            status = v.findViewById(R.id.imgViewStatus);
            parent = v.findViewById(R.id.main_parent);
          testIcon = v.findViewById(R.id.testIV);

        }
    }

    /* ViewHolder for an empty row */
    public class BlankViewHolder extends RecyclerView.ViewHolder {


        /**
         * Holds the empty row; it needs no view lookups because nothing is bound into it.
         */
        public BlankViewHolder(View v) {
            super(v);
        }
    }

}
