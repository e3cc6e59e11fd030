/*
 * Robolectric tests of the legal question screens. MyLawActivity lists the user's questions,
 * NewLawActivity takes a new one, and LawViewActivity shows one question with its reply. When the
 * list is empty, MyLawActivity opens the form by itself, and only once. ask() fills that form,
 * first proving that the question field is required, and then waits until the form finishes.
 * Replies and bulk questions are posted directly, and the list is reloaded by pausing and resuming
 * the controller.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.law.LawViewActivity;
import com.fz.alarmer.law.MyLawActivity;
import com.fz.alarmer.law.NewLawActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J29: legal questions asked, listed, and their replies read. */
@RunWith(RobolectricTestRunner.class)
public class MyLawActivityTest {
    private Userinfo user;

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void registered() throws Exception {
        // Clearing the cached Userinfo makes the newly registered user the one the screens read.
        // The random suffix keeps numbers from clashing across runs.
        Userinfo.setinfo(null);
        user = Stubs.registerUser("1320000" + (1000 + (int) (Math.random() * 8999)));
    }

    /**
     * Returns the recycler view held inside the screen's SwipeRecyclerView.
     */
    private static RecyclerView list(MyLawActivity activity) {
        return ((SwipeRecyclerView) activity.findViewById(R.id.swipe_list_view)).getRecyclerView();
    }

    /**
     * Binds position i into a fresh holder and returns its view, so a row can be read or clicked
     * without a layout pass. Each call makes a new holder.
     */
    private static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static void ask(Intent form, String question) throws Exception {
        // The form is built from the intent that opened it, so it is set up exactly as
        // MyLawActivity started it.
        NewLawActivity ask = Robolectric.buildActivity(NewLawActivity.class, form).setup().get();
        ((EditText) ask.findViewById(R.id.et_name)).setText("李四");
        ((EditText) ask.findViewById(R.id.et_mobileNo)).setText("13912345678");
        // With the question still empty, submit must be refused with the required-fields toast,
        // even though name, sex and phone are filled.
        ask.findViewById(R.id.male).performClick();
        ask.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名、性别、手机号码、咨询内容必填", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_question)).setText(question);
        ask.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the form. If that does not happen within the limit, the
        // wait fails.
        Stubs.idleMainLooperUntil(() -> ask.isFinishing(), 10000);
    }

    @Test
    public void twoQuestionsAreListedAndTheAnsweredOneShowsItsReply() throws Exception {
        ActivityController<MyLawActivity> controller = Robolectric.buildActivity(MyLawActivity.class).setup();
        MyLawActivity activity = controller.get();
        Intent[] opened = new Intent[1];
        // The empty list makes the screen start the form after its first load. The started intent
        // is polled for, and the array carries it out of the lambda.
        Stubs.idleMainLooperUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals("none yet: the form opens", NewLawActivity.class.getName(), opened[0].getComponent().getClassName());
        ask(opened[0], "邻居占用楼道怎么办？");
        // The add menu item starts the form for the second question.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        ask(shadowOf(activity).getNextStartedActivity(), "工资被拖欠怎么办？");
        // These are the server's stored questions. The first one whose askerId is this user's is
        // the one that gets the reply.
        List<Map<String, Object>> questions = Stubs.state("Law", "QUESTIONS");
        Map<String, Object> first = questions.stream().filter(q -> user.getOwnerId().equals(q.get("askerId")))
                .findFirst().get();
        Stubs.post("operatorReply.action", Map.of("id", (String) first.get("id"), "replyInfo", "可向物业投诉"));

        // The pause and resume make the list load again, now with both questions and the reply.
        controller.pause().resume();
        RecyclerView list = list(activity);
        // Rows come newest first. Row 1, the older question, must show a reply date once the reply
        // has loaded, while row 0 stays unanswered.
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 2
                && ((TextView) row(list, 1).findViewById(R.id.replyDate)).getText().toString().startsWith("回复日期"), 10000);
        assertEquals("工资被拖欠怎么办？", ((TextView) row(list, 0).findViewById(R.id.question)).getText().toString());
        assertEquals("未回复", ((TextView) row(list, 0).findViewById(R.id.replyDate)).getText().toString());

        // Each row opens LawViewActivity from the intent it started. The unanswered row shows an
        // empty reply and the pending date text. The answered row shows the reply text and a
        // different date.
        for (int i = 0; i < 2; i++) {
            row(list, i).performClick();
            LawViewActivity view = Robolectric.buildActivity(LawViewActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            String reply = ((TextView) view.findViewById(R.id.replyInfo)).getText().toString();
            String date = ((TextView) view.findViewById(R.id.replyDate)).getText().toString();
            assertEquals(i == 0 ? "" : "可向物业投诉", reply);
            assertEquals(i == 0, "处理中".equals(date));
        }
    }

    @Test
    public void questionsComeInPagesAndAnEmptyListOpensTheFormOnlyOnce() throws Exception {
        ActivityController<MyLawActivity> controller = Robolectric.buildActivity(MyLawActivity.class).setup();
        MyLawActivity activity = controller.get();
        // The first empty load opens the form. A pause and resume then loads an empty list again,
        // and this time no second form may start.
        Stubs.idleMainLooperUntil(() -> shadowOf(activity).getNextStartedActivity() != null, 10000);
        controller.pause().resume();
        Stubs.idleMainLooperUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) list(activity).getParent()).isRefreshing(), 10000);
        assertNull("not a second time", shadowOf(activity).getNextStartedActivity());

        // Twenty-one questions are posted. The first page holds the newest 20, and the oldest must
        // appear at position 20 only after scrolling to the end.
        for (int i = 0; i < 21; i++) {
            Stubs.post("saveFzLawQuestion.action", Map.of("askerId", user.getOwnerId(), "name", "李四", "sex", "男",
                    "mobileNo", "13912345678", "questionInfo", "问题" + i));
        }
        controller.pause().resume();
        RecyclerView list = list(activity);
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 20, 10000);
        SwipeRecyclerView swipe = (SwipeRecyclerView) activity.findViewById(R.id.swipe_list_view);
        // Measuring and laying out at 480 by 800 gives the list a size. The large scrollBy then
        // moves it to its end, which the wait expects to trigger the next page.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 21, 10000);
        assertEquals("问题0", ((TextView) row(list, 20).findViewById(R.id.question)).getText().toString());

        // With the network off, a refresh must notify the adapter exactly once, at size 0, stop
        // the spinner and show the network failure toast.
        List<Integer> told = Stubs.toldCounts(list.getAdapter());
        Device.network(false);
        swipe.onRefresh();
        Stubs.idleMainLooperUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.getParent()).isRefreshing(), 10000);
        assertEquals("the emptied list is redrawn", List.of(0), told);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
