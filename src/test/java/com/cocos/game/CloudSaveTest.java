/*
 * Tests the cloud-save calls that scripts make on AppActivity, run against the in-memory
 * TapTapCloudSave stub. Each call's answer is read back with Game.lastJson from the newest
 * window.<handler>(...) script the bridge stub logged, which works right after the call because
 * the cloud-save stub answers before it returns. Archives are made from temporary files and looked
 * up by uuid, so a test does not depend on what other archives the list holds. Tracker reports are
 * polled for in the "TapOpenlog" log.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    // Base64 of these bytes is "+/+/", which the bridge's escaping has to carry through.
    private static final byte[] SAVE = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf};

    /**
     * Each test gets fresh files for its archives, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() {
        // Launches AppActivity through its launcher intent before each test.
        Game.start();
    }

    @Test
    public void createdArchiveIsListedWithItsFields() throws Exception {
        // Day 7 shows up twice, as the summary "第7天" and as playtime 7; the extra "x" comes from
        // the create helper.
        JSONObject created = create("slot1", SAVE, 7);
        assertEquals(0, created.getInt("code"));
        JSONObject data = created.getJSONObject("data");
        assertEquals("slot1", data.getString("name"));
        assertEquals("第7天", data.getString("summary"));
        assertEquals("x", data.getString("extra"));
        assertEquals(7, data.getInt("playtime"));

        AppActivity.getTapMetaData();
        // The list answer holds a "list" array with one entry per archive; the new one is picked
        // out by uuid.
        JSONObject listed = find(Game.lastJson("onTapGetMetaDataResult"), data.getString("uuid"));
        for (String key : List.of("uuid", "fileId", "name", "summary", "extra", "playtime")) {
            // Every listed field must match the create answer, with the key spelled "fileId".
            assertEquals(data.get(key), listed.get(key));
        }
    }

    @Test
    public void createWithoutAFileFails() throws Exception {
        // The stub can't read this path and fails the request with its own code, which the bridge
        // must pass on as a nonzero code.
        AppActivity.createTapMetaData("/no/such/file", "bad", "z", 1);
        assertNotEquals(0, Game.lastJson("onTapCreateMetaDataResult").getInt("code"));
    }

    @Test
    public void downloadGivesTheFileAsBase64() throws Exception {
        JSONObject data = create("slot1", SAVE, 7).getJSONObject("data");
        AppActivity.downTapMetaData(data.getString("uuid"), data.getString("fileId"));
        JSONObject downloaded = Game.lastJson("onTapDownMetaDataResult");
        assertEquals(0, downloaded.getInt("code"));
        // The download answer's "data" is standard Base64 of the stored bytes, not the URL-safe
        // alphabet.
        assertEquals("+/+/", downloaded.getString("data"));

        // An unknown uuid fails with the stub's not-found code, which must also reach the script
        // as nonzero.
        AppActivity.downTapMetaData("no-such-uuid", data.getString("fileId"));
        assertNotEquals(0, Game.lastJson("onTapDownMetaDataResult").getInt("code"));
    }

    @Test
    public void updateReplacesTheFile() throws Exception {
        String uuid = create("slot1", SAVE, 7).getJSONObject("data").getString("uuid");
        File second = folder.newFile();
        Files.write(second.toPath(), new byte[]{1, 2, 3});

        // Updating keeps the uuid but the stub stores a new file id, so the download below must
        // use the id from this answer, read under the key "fileid" rather than "fileId"; the id
        // from the create would now be refused.
        AppActivity.updataTapMetaData(uuid, "slot1", second.getPath(), "y", 8);
        JSONObject updated = Game.lastJson("onTapUpdateMetaDataResult");
        assertEquals(0, updated.getInt("code"));
        assertEquals(uuid, updated.getString("uuid"));
        AppActivity.downTapMetaData(uuid, updated.getString("fileid"));
        String base64 = Game.lastJson("onTapDownMetaDataResult").getString("data");
        // The downloaded Base64 decodes back to the second file's three bytes, not the first save.
        assertArrayEquals(new byte[]{1, 2, 3}, Base64.getDecoder().decode(base64));
    }

    @Test
    public void deletedArchiveLeavesTheListAndCanNotBeDeletedAgain() throws Exception {
        JSONObject data = create("slot1", SAVE, 7).getJSONObject("data");
        String uuid = data.getString("uuid");

        AppActivity.deleteTapMetaData(uuid);
        JSONObject deleted = Game.lastJson("onTapDeleteMetaDataResult");
        assertEquals(0, deleted.getInt("code"));
        assertEquals(uuid, deleted.getString("uuid"));
        // The delete answer carries the removed archive's uuid and file id.
        assertEquals(data.getString("fileId"), deleted.getString("fileId"));
        AppActivity.getTapMetaData();
        assertEquals(null, find(Game.lastJson("onTapGetMetaDataResult"), uuid));
        // A second delete of the same uuid finds nothing and must report a nonzero code.
        AppActivity.deleteTapMetaData(uuid);
        assertNotEquals(0, Game.lastJson("onTapDeleteMetaDataResult").getInt("code"));
    }

    @Test
    public void trackerReportsEachCallToTheOpenLog() throws Exception {
        create("slot1", SAVE, 7);
        // The stub gives each request a fresh session id, so equal ids tie this success report and
        // start report to the same create call.
        JSONObject success = awaitReport("success", "createArchive");
        JSONObject start = awaitReport("start", "createArchive");
        assertEquals(success.getString("session_id"), start.getString("session_id"));

        // The stub refuses an unknown uuid with code 404 and a message naming the uuid, and the
        // tracker must pass on both.
        AppActivity.downTapMetaData("no-such-uuid", "f");
        JSONObject fail = awaitReport("fail", "getArchiveData");
        assertEquals("404", fail.getString("error_code"));
        assertTrue(fail.getString("error_msg").contains("no-such-uuid"));
    }

    /**
     * Writes the bytes to a new temporary file, creates an archive from it with extra "x" and
     * playtime day, and returns the newest create answer.
     */
    private JSONObject create(String name, byte[] bytes, int day) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        AppActivity.createTapMetaData(file.getPath(), name, "x", day);
        return Game.lastJson("onTapCreateMetaDataResult");
    }

    /**
     * Gives null when no entry has this uuid, which the delete test relies on.
     */
    private static JSONObject find(JSONObject listResult, String uuid) throws Exception {
        JSONArray list = listResult.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("uuid").equals(uuid)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The args of the newest open-log report with this action and func_name; reports are sent in the background. */
    private static JSONObject awaitReport(String action, String funcName) throws Exception {
        // A report line reads "TapCloudSave 4.10.5 <action> {args=<json>}", the detail map as the
        // open-log stub prints it; cutting off this head and the last character leaves the JSON
        // object.
        String head = "TapCloudSave 4.10.5 " + action + " {args=";
        // Up to 100 polls 50 ms apart, about five seconds, before giving up.
        for (int tries = 0; tries < 100; tries++) {
            List<JSONObject> found = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapOpenlog")) {
                if (item.msg.startsWith(head)) {
                    JSONObject args = new JSONObject(item.msg.substring(head.length(), item.msg.length() - 1));
                    if (args.getString("func_name").equals(funcName)) {
                        found.add(args);
                    }
                }
            }
            // The last match in log order is the newest report, so an earlier report for the same
            // function is passed over.
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action + " report for " + funcName);
    }
}
