/*
 * Walks through creating a group as user 2001. MyGroupsActivity opens EditGroupActivity, whose
 * first list cell opens SelectFriendsActivity. Two friends are chosen there, handed back with
 * receiveResult, and saved. The test then checks that two friends rows of user 2001 carry the new
 * tag id in mServer, and that the group list shows the new group followed by its member count.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(2001);
    }

    @Test
    public void createGroupWithMembersAndSeeItListed() throws Exception {
        MyGroupsActivity groups = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        waitFor(() -> shownTexts(groups).contains("同事"));

        click(groups, "新建分组");
        ShadowActivity.IntentForResult toEdit = shadowOf(groups).getNextStartedActivityForResult();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, toEdit.intent).setup().get();
        assertTrue(shownTexts(edit).contains("新建分组"));
        ((android.widget.EditText) edit.findViewById(R.id.et_gpname)).setText("舞蹈队");
        shownTexts(edit);
        ((androidx.recyclerview.widget.RecyclerView) edit.findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult toSelect = shadowOf(edit).getNextStartedActivityForResult();
        SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class, toSelect.intent).setup().get();
        waitFor(() -> shownTexts(select).contains("林小雨"));
        click(select, "林小雨");
        click(select, "赵小舟");
        click(select, "确定");
        shadowOf(edit).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        click(edit, "保存");
        waitFor(edit::isFinishing);
        // Looks up the new group by name to get the id the server gave it.
        Map<String, Object> group = mServer.table("friend_tags").stream()
                .filter(t -> "舞蹈队".equals(t.get("tag_name"))).findFirst().get();
        List<Map<String, Object>> members = mServer.table("friends");
        // Keeps only rows owned by 2001 whose tags_id text contains the new group id. Two friends
        // were picked, so two rows must remain.
        members.removeIf(f -> !(f.get("user_id").equals(2001) && String.valueOf(f.get("tags_id")).contains(String.valueOf(group.get("id")))));
        assertEquals(2, members.size());

        // Handing the editor's result back makes the group list reload and show the new group.
        shadowOf(groups).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> shownTexts(groups).contains("舞蹈队"));
        List<String> shown = shownTexts(groups);
        // The member count label directly follows the group name in shown order and must read 2人
        // for two members.
        assertEquals("2人", shown.get(shown.indexOf("舞蹈队") + 1));
    }
}
