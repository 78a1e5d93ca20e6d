/*
 * Exercises the playback screen against real files in the current user's folder. It covers the
 * list fragment's grid, selection mode and deletion, and the image and video pages swapped into
 * the fragment container. Files get chosen modification times so the list order is predictable,
 * and each interaction is followed by a settle before views are read. The last test drives
 * RecycleViewPresenter directly with a recording listener. Helpers reach the presenter through the
 * click listener set on an item's thumbnail.
 */
package com.telteno.care2;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.image.ImageFragment;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.playback.PlayBackActivity;
import com.telteno.care2.pages.playback.PlayBackFragment;
import com.telteno.care2.pages.playback.helpers.RecycleViewAdapter;
import com.telteno.care2.pages.playback.helpers.RecycleViewPresenter;
import com.telteno.care2.pages.video.VideoFragment;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.MyDateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback list, selection and delete, the image and video pages. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Base modification time in milliseconds; each file adds whole seconds to it to fix its place
     * in the newest-first list.
     */
    private static final long T = 1_600_000_000_000L;
    private String dir;

    @Before
    public void setUp() {
        dir = MyApplication.getFileDataManagerHandler()
                .getPathByUser(UserAccountManager.getCurrentUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void listShowsCurrentUsersFilesNewestFirstInFiveColumnsAndRenamesVideos() throws Exception {
        File recording = file(dir, "rec.mp4", T);
        // Already named by its own modification time, so the list keeps that name unchanged.
        File video = file(dir, MyDateUtils.longToDateString(T + 1000) + ".mp4", T + 1000);
        File image = file(dir, "a.jpg", T + 2000);
        File newest = file(dir, "b.png", T + 3000);
        // Neither an image nor a video, so it stays out of the list.
        file(dir, "note.txt", T + 4000);
        // A file in another user's folder must not appear in the current user's list.
        String other = MyApplication.getFileDataManagerHandler().getPathByUser("Other");
        new File(other).mkdirs();
        file(other, "x.jpg", T + 5000);

        PlayBackActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.PlayBack_FileRecycleView);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The .mp4 not yet named by date is renamed to its modification time as formatted by
        // longToDateString.
        File renamed = new File(dir, MyDateUtils.longToDateString(T) + ".mp4");
        assertTrue(renamed.exists() && !recording.exists());
        // Newest first by modification time: T+3000, T+2000, T+1000, then the renamed file at T.
        assertEquals(Arrays.asList(newest.getPath(), image.getPath(), video.getPath(), renamed.getPath()),
                urls(activity));
    }

    @Test
    public void selectAllDeselectDeleteCheckedThenReloadAndReturnToMenu() throws Exception {
        File a = file(dir, "a.jpg", T), b = file(dir, "b.jpg", T + 1000), c = file(dir, "c.jpg", T + 2000);
        PlayBackActivity activity = open();
        View select = activity.findViewById(R.id.PlayBack_Selected);
        // The first Delete press enters selection mode instead of deleting, showing select-all,
        // deselect and each item's check mark.
        press(activity, R.id.PlayBack_Delete);
        assertEquals(View.VISIBLE, select.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PlayBack_DeSelect).getVisibility());
        ImageView check = item(activity, 0).findViewById(R.id.PlayBack_CheckStatus);
        assertEquals(View.VISIBLE, check.getVisibility());
        press(activity, R.id.PlayBack_Selected);
        assertEquals(R.drawable.checked, AppRule.drawableOf(check));
        assertEquals(3, presenter(activity).getItemDataChecked().size());
        press(activity, R.id.PlayBack_DeSelect);
        assertEquals(R.drawable.unchecked, AppRule.drawableOf(check));
        // Items run newest first (c, b, a), so position 1 is b.
        tap(activity, 1);
        assertEquals(b.getPath(), presenter(activity).getItemDataChecked().get(0).getUrl());

        press(activity, R.id.PlayBack_Delete);
        // In this dialog the negative button carries out the delete and the positive one cancels,
        // as the cancel test also shows.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.exists() && !b.exists() && c.exists());
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), urls(activity));
        // Another Delete press hides the selection controls again.
        press(activity, R.id.PlayBack_Delete);
        assertEquals(View.INVISIBLE, select.getVisibility());

        press(activity, R.id.PlayBack_Return);
        // Return finishes the activity and starts the menu.
        assertTrue(activity.isFinishing());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imagePageOpensTappedImageDeletesItAndReturns() throws Exception {
        File older = file(dir, "a.jpg", T), photo = file(dir, "b.jpg", T + 1000);
        PlayBackActivity activity = open();
        tap(activity, 0);
        // Position 0 is the newest file, so the image page receives photo's path in its arguments.
        assertEquals(photo.getPath(), page(activity, ImageFragment.class).getArguments().getString(ImageFragment.EXTRA_RESULT));
        press(activity, R.id.PlayBack_Return);
        page(activity, PlayBackFragment.class);

        tap(activity, 0);
        page(activity, ImageFragment.class);
        press(activity, R.id.PlayBack_Delete);
        // The image page confirms through an in-layout panel, not an AlertDialog.
        View dialog = activity.findViewById(R.id.PlayBack_DelDialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.PlayBack_DeleteBtn).performClick();
        AppRule.settle(100);
        assertFalse(photo.exists());
        // Deleting closes the panel and goes back to the list, which now holds only the older
        // file.
        assertEquals(View.GONE, dialog.getVisibility());
        page(activity, PlayBackFragment.class);
        assertEquals(Arrays.asList(older.getPath()), urls(activity));
    }

    @Test
    public void videoPagePausesResumesPlaysAgainAfterTheEndDeletesAndReturns() throws Exception {
        File clip = file(dir, MyDateUtils.longToDateString(T) + ".mp4", T);
        PlayBackActivity activity = open();
        tap(activity, 0);
        page(activity, VideoFragment.class);
        press(activity, R.id.PlayBack_Return);
        page(activity, PlayBackFragment.class);

        tap(activity, 0);
        page(activity, VideoFragment.class);
        VideoView view = activity.findViewById(R.id.Video_ContentRecipient);
        assertEquals(clip.getPath(), shadowOf(view).getVideoURIString());
        // The media engine prepares the clip and hands its player to the page.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The provider set above gives any source a 1000 ms duration and no preparation delay,
        // which lets prepare() succeed under Robolectric.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        // The page's prepared listener starts the player it is handed.
        assertTrue(player.isPlaying());

        View pause = activity.findViewById(R.id.Video_ContentPause), play = activity.findViewById(R.id.Video_ContentPlay);
        // Tapping the video's parent pauses playback and shows the pause icon; tapping that icon
        // resumes and hides it.
        activity.findViewById(R.id.Video_ContentRecipientParent).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, pause.getVisibility());
        // On completion the page shows the play icon and rewinds to 0, and tapping play starts
        // again from there.
        shadowOf(view).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(0, player.getCurrentPosition());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());

        press(activity, R.id.PlayBack_Delete);
        // The video page deletes through the same in-layout panel as the image page.
        activity.findViewById(R.id.PlayBack_DeleteBtn).performClick();
        AppRule.settle(100);
        assertFalse(clip.exists());
        page(activity, PlayBackFragment.class);
        assertTrue(urls(activity).isEmpty());
    }

    @Test
    public void cancelledDeleteKeepsFilesAndSelectAllDeletesEveryFile() throws Exception {
        File a = file(dir, "a.jpg", T), b = file(dir, MyDateUtils.longToDateString(T + 1000) + ".mp4", T + 1000);
        PlayBackActivity activity = open();
        press(activity, R.id.PlayBack_Delete);
        press(activity, R.id.PlayBack_Selected);
        press(activity, R.id.PlayBack_Delete);
        // The positive button cancels: both files and both checks stay.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.exists() && b.exists());
        assertEquals(2, presenter(activity).getItemDataChecked().size());
        press(activity, R.id.PlayBack_Delete);
        // Selection and checks survive the cancel, so the negative button now deletes both files.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.exists() || b.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.PlayBack_FileRecycleView)).getAdapter().getItemCount());
    }

    @Test
    public void tapsToggleChecksInSelectionModeElseOpenTheItem() {
        List<String> opened = new ArrayList<>();
        int[] refreshes = {0};
        RecycleViewPresenter presenter = new RecycleViewPresenter(new RecycleViewAdapter.Adapter_PresenterListener() {
            public void showVideoContent(String url) { opened.add("video " + url); }
            public void showImageContent(String url) { opened.add("image " + url); }
            public void refreshAdapter(ArrayList<RecycleViewAdapter.Helper> set) { refreshes[0]++; }
            public void refreshAdapter(ArrayList<RecycleViewAdapter.Helper> set, int position) { refreshes[0]++; }
        });
        RecycleViewAdapter.Helper image = new RecycleViewAdapter.Helper(false, FileDataManager.FileType.Image, "/a.jpg", false);
        RecycleViewAdapter.Helper video = new RecycleViewAdapter.Helper(false, FileDataManager.FileType.Video, "/b.mp4", false);
        RecycleViewAdapter.Helper none = new RecycleViewAdapter.Helper(false, FileDataManager.FileType.NONE, "/c", false);
        presenter.setItemDataSet(new ArrayList<>(Arrays.asList(image, video, none)));
        View thumbnail = new View(RuntimeEnvironment.getApplication());
        thumbnail.setId(R.id.PlayBack_Thumbnail);

        // Outside selection mode, tapping the image or the video opens its page, while the NONE
        // item opens nothing and nothing gets checked.
        for (int i = 0; i < 3; i++) click(presenter, thumbnail, i);
        assertEquals(Arrays.asList("image /a.jpg", "video /b.mp4"), opened);
        assertTrue(presenter.getItemDataChecked().isEmpty());
        // A tag past the three items is handled without throwing; the refresh count stands at
        // three at this point.
        click(presenter, thumbnail, 3);
        assertEquals(3, refreshes[0]);

        presenter.showAllChecked();
        assertEquals(Arrays.asList(image, video, none), presenter.getItemDataChecked());
        // In selection mode a tap toggles the item's check instead of opening it, so unchecking
        // the image leaves video and none in order.
        click(presenter, thumbnail, 0);
        assertEquals(Arrays.asList(video, none), presenter.getItemDataChecked());
        presenter.showAllUnCheck();
        click(presenter, thumbnail, 2);
        assertEquals(Arrays.asList(none), presenter.getItemDataChecked());
        click(presenter, thumbnail, 2);
        assertTrue(presenter.getItemDataChecked().isEmpty());
        // No tap made in selection mode opened anything.
        assertEquals(2, opened.size());

        presenter.showAllChecked();
        // hideCheckStatus clears every check and leaves selection mode, so the next tap opens the
        // video again.
        presenter.hideCheckStatus();
        assertTrue(presenter.getItemDataChecked().isEmpty());
        click(presenter, thumbnail, 1);
        assertEquals("video /b.mp4", opened.get(2));
    }

    private static void click(RecycleViewPresenter presenter, View thumbnail, int position) {
        // The presenter takes the item's position from the clicked view's tag.
        thumbnail.setTag(position);
        presenter.onClick(thumbnail);
    }

    private PlayBackActivity open() {
        PlayBackActivity activity = app.start(PlayBackActivity.class);
        // Settles long enough for the list to be filled before any lookups.
        AppRule.settle(300);
        return activity;
    }

    private static File file(String dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // List order depends on this time; setLastModified returns false when it fails, so the
        // assert stops the test early.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private static void press(Activity activity, int id) {
        AppRule.touch(activity.findViewById(id));
        AppRule.settle(150);
    }

    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRule.settle(100);
    }

    private static View item(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.PlayBack_FileRecycleView);
        // Only bound items have a view holder; an unbound position makes this null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int position) {
        item(activity, position).findViewById(R.id.PlayBack_Thumbnail).performClick();
        AppRule.settle(100);
    }

    private static RecycleViewPresenter presenter(Activity activity) {
        View thumbnail = item(activity, 0).findViewById(R.id.PlayBack_Thumbnail);
        // The thumbnail's click listener is the presenter itself, reached through the view's
        // shadow.
        return (RecycleViewPresenter) shadowOf(thumbnail).getOnClickListener();
    }

    private static List<String> urls(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.PlayBack_FileRecycleView);
        List<String> urls = new ArrayList<>();
        // With no items there is no item 0 to reach the presenter through, so an empty list
        // returns early.
        if (grid.getAdapter().getItemCount() == 0) return urls;
        for (RecycleViewAdapter.Helper item : presenter(activity).getItemDataSet()) urls.add(item.getUrl());
        return urls;
    }

    private static <F extends Fragment> F page(PlayBackActivity activity, Class<F> type) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // On a mismatch the message names the fragment actually shown.
        assertTrue(String.valueOf(page), type.isInstance(page));
        return type.cast(page);
    }
}
