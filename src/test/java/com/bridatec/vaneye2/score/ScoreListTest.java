/*
 * Opens the score list with a list of FaultScore items passed in the intent, or with none. It
 * checks the count header, that rows come out ordered by score from highest down, and that the
 * suggestion on the row scored 60 starts LinkageServiceActivity. Without the extra, the screen
 * shows its no-data view instead of the list.
 */
package com.bridatec.vaneye2.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.LinkageServiceActivity;
import com.bridatec.vaneye2.linkageservice.MallCloud;
import com.bridatec.vaneye2.utils.FaultScore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Scores: the items to improve, worst first, each with its suggestion. */
@RunWith(RobolectricTestRunner.class)
public class ScoreListTest {

    @Test
    public void listsTheScoresHighestFirstAndFollowsASuggestion() throws Exception {
        MallCloud.signIn(RuntimeEnvironment.getApplication());
        ArrayList<FaultScore> faults = new ArrayList<FaultScore>();
        // Scores are strings and are added out of order. The row scored 60 has suggestion type 0
        // and is the one whose suggestion opens the linkage page.
        faults.add(fault("门窗未布防", "60", "0"));
        faults.add(fault("燃气报警器离线", "95", "1"));
        faults.add(fault("烟感电量低", "80", "3"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreListActivity.class);
        // The activity reads the list from the extra named faultes.
        intent.putExtra("faultes", faults);
        ScoreListActivity activity = Robolectric.buildActivity(ScoreListActivity.class, intent).setup().get();

        assertEquals("3项待优化", ((TextView) activity.findViewById(R.id.num)).getText().toString());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.score_listview)).getRefreshableView();
        String[] order = new String[3];
        View linkageRow = null;
        // Counter n moves only on rows that have a score view. Adapter positions without a row or
        // without a score are skipped, so order holds just the three scores in list order.
        for (int i = 0, n = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView score = row == null ? null : (TextView) row.findViewById(R.id.score);
            if (score != null) {
                order[n++] = score.getText().toString();
                if ("60".equals(score.getText().toString())) {
                    linkageRow = row;
                }
            }
        }
        // Scores 60, 95 and 80 as given must come out as 95, 80, 60.
        assertEquals("95,80,60", String.join(",", order));

        linkageRow.findViewById(R.id.sug).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkageServiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noScoresShowTheNoDataView() {
        ScoreListActivity activity = Robolectric.buildActivity(ScoreListActivity.class).setup().get();
        // With no faultes extra, the list is invisible and the no-data layout is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.score_listview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNodata).getVisibility());
    }

    /**
     * Builds one FaultScore with its description, score and suggestion type. All three are
     * strings.
     */
    private static FaultScore fault(String desc, String score, String sugType) {
        FaultScore f = new FaultScore();
        f.setDesc(desc);
        f.setScore(score);
        f.setSug_type(sugType);
        return f;
    }
}
