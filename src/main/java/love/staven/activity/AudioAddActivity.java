/*
 * Records a voice note into a timestamped .amr file, plays it back, and shows its length as four
 * digit images. have_sound decides what the button grid offers: play and delete when a file
 * exists, otherwise record only. Position 0 then starts or stops the matching action, chosen by
 * is_playing or is_recording. Recording starts on a Timer thread 0.5 s after the tap, and a second
 * Timer fires after 90 s, handing over to handleRecordTimeOut on the main thread. Leaving goes
 * through handleBackpress, which refuses while recording.
 */
package love.staven.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.MediaButtonAdapter;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.ResultCode;
import love.staven.utils.ClockPlay;
import love.staven.utils.ClockRecord;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.Utils;

/**
 * Records or plays one audio file. Its path arrives in the "audio_path" extra and goes back with
 * AUDIO_OK.
 */
public class AudioAddActivity extends BaseActivity implements OnClickListener {
    private Button btn_right;
    private TextView txt_audio_size, txt_audio_create;
    private GridView grid_audio_btns;
    private MediaButtonAdapter adapterBtn;
    public ImageView img_num_1, img_num_2, img_num_3, img_num_4, img_num_split;

    /**
     * Icons by grid position. With a file, position 0 plays and position 1 deletes; without one,
     * the grid holds only the record button at position 0.
     */
    private static final int[] yesBtnIds = {R.drawable.btn_sound_play, R.drawable.ico_trash};
    private static final int[] initBtnIds = {R.drawable.btn_record_init};

    /**
     * The file shown or about to be recorded. startRecording points it at a new path, and whether
     * this file exists on disk is what sets have_sound after a stop.
     */
    private File sound_file = null;
    private boolean have_sound = false;
    private boolean is_recording = false;
    private boolean is_playing = false;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private ClockRecord clockRecord;
    private ClockPlay clockPlay;
    /**
     * delayTimer holds the 0.5 s delayed start and timer holds the 90 s timeout; stopRecording
     * cancels both.
     */
    private Timer timer, delayTimer;

    /**
     * num_img[d] is the image for digit d, so the order from 0 to 9 must be kept.
     */
    private int[] num_img = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, // 数字图片
            R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_audio_add;
    }

    @Override
    protected void initTitle() {
        Button btn_left = (Button) find(R.id.btn_left);
        btn_right = (Button) find(R.id.btn_right);
        TextView txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_audio_add);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.selector_title_ok);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The path may name a file that does not exist yet. initAudioFile then leaves have_sound
        // false and the grid offers recording.
        String path = getIntent().getStringExtra("audio_path");
        img_num_1 = (ImageView) find(R.id.img_num_1);
        img_num_2 = (ImageView) find(R.id.img_num_2);
        img_num_3 = (ImageView) find(R.id.img_num_3);
        img_num_4 = (ImageView) find(R.id.img_num_4);
        img_num_split = (ImageView) find(R.id.img_num_split);
        txt_audio_size = (TextView) find(R.id.txt_audio_size);
        txt_audio_create = (TextView) find(R.id.txt_audio_create);
        grid_audio_btns = (GridView) find(R.id.grid_audio_btns);

        clockPlay = new ClockPlay(this);
        clockRecord = new ClockRecord(this);
        initAudioFile(path);
        initMediaButtons();
    }

    private void initAudioFile(String path) {
        sound_file = new File(path);
        if (sound_file.exists()) {
            have_sound = true;
            int duration = 0;
            // A short-lived player is used only to read the duration and is released at once. If
            // preparing fails, the duration stays 0 and the display shows zeros.
            mediaPlayer = new MediaPlayer();// 实例化播放器
            try {
                mediaPlayer.setDataSource(sound_file.getAbsolutePath());
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();// 获得文件的播放时间（毫秒）
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            initCountImageView(duration);
        } else {
            have_sound = false;
        }
    }

    private void initCountImageView(int duration) {
        // Splits the time in hundredths of a second into four digits. For example, 12345 ms gives
        // i = 1234, a = 234, b = 34 and c = 4, shown as 1, 2, 3, 4. The 90 s limit gives at most i
        // = 9000, which keeps i / 1000 within num_img.
        int i = duration / 10;// 毫秒 换算成 百分之一秒
        int a = i - (i / 1000) * 1000;
        int b = a - (a / 100) * 100;
        int c = b - (b / 10) * 10;
        img_num_1.setImageResource(num_img[i / 1000]);
        img_num_2.setImageResource(num_img[a / 100]);
        img_num_3.setImageResource(num_img[b / 10]);
        img_num_4.setImageResource(num_img[c]);
    }

    private void initMediaButtons() {
        // Each call sets a fresh adapter and listener, so it also resets any icon that
        // setButtonBgImage changed.
        adapterBtn = new MediaButtonAdapter(context);
        grid_audio_btns.setAdapter(adapterBtn);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        int[] mids = have_sound ? yesBtnIds : initBtnIds;
        for (Integer i : mids) {
            ids.add(i);
        }
        adapterBtn.removeAll();
        adapterBtn.addAll(ids);

        grid_audio_btns.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 exists only in the play-and-delete layout, so deleting is offered
                // only while a file exists.
                switch (position) {
                    case 0:
                        if (have_sound) {
                            if (is_playing) {
                                stopPlaying();
                            } else {
                                startPlaying();
                            }
                        } else {
                            if (is_recording) {
                                stopRecording();
                            } else {
                                startRecording();
                            }
                        }
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                }
            }
        });
    }

    private void showDeleteDialog() {
        DialogHandler.showAlertDialog(context, new DialogInfo(getString(R.string.tips_alert), getString(R.string.dialog_content_audio_delete), getString(R.string.dialog_btn_delete), null), new DialogCallback() {
            @Override
            public void onOK() {
                // After a delete the grid falls back to the record button and the length and file
                // details are cleared. sound_file keeps its path, so leaving now returns an empty
                // path.
                if (sound_file.exists()) {
                    sound_file.delete();
                    have_sound = false;
                }
                initMediaButtons();
                initCountImageView(0);
                txt_audio_create.setText("");
                txt_audio_size.setText("");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void setButtonBgImage(int p, int id) {
        // Changes the icon of the cell at position p directly in its view, not in the adapter
        // data.
        ImageView img = (ImageView) grid_audio_btns.getChildAt(p).findViewById(R.id.img_media);
        img.setBackgroundResource(id);
    }

    private void startRecording() {
        MobclickAgent.onEvent(context, "addOneRecord");
        initCountImageView(0);
        setButtonBgImage(0, R.drawable.btn_record_ing);
        // The new path replaces sound_file before recording, so stopRecording and handleBackpress
        // both look at the new file.
        sound_file = new File(Constant.DIR_FILE + "sound_" + Utils.getFormatedTimestamp() + ".amr");

        // 延迟0.5秒后开始录音，上限90秒
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This body runs on the Timer thread, so the clock starts and the recorder is
                // built and started there, not on the UI thread.
                clockRecord.count();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mediaRecorder.setOutputFile(sound_file.getAbsolutePath());
                // The recorder enforces 90 s by itself as well. The timer below matches that limit
                // so the UI stops and shows the limit notice.
                mediaRecorder.setMaxDuration(90000);// 设定最大录音
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A recorder that cannot start ends the recording at once, with no timeout armed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    });
                    return;
                }
                // The 90 s timeout is armed only after a successful start and is counted from that
                // moment.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        handleRecordTimeOut.sendMessage(msg);
                    }
                }, 90000);
            }
        }, 500);

        // Set at once, before the delayed start, so a second tap within 0.5 s goes to
        // stopRecording, which cancels the pending start.
        is_recording = true;
    }

    private void stopRecording() {
        // Cancel the timeout and a start still pending in its 0.5 s delay, so neither can run after a
        // manual stop.
        if (timer != null) {
            timer.cancel();
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        // The clock and the recorder only run once the delayed start has made the recorder.
        if (clockRecord != null && mediaRecorder != null) {
            clockRecord.count();
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when the recorder never started or received no audio
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        is_recording = false;
        // The grid switches to play and delete only when a file was written.
        have_sound = sound_file.exists();
        initMediaButtons();
        // For a file that was never written, File.length() and lastModified() return 0.
        txt_audio_size.setText(Utils.getDataSizeTxt(Long.valueOf(sound_file.length())));
        txt_audio_create.setText(Utils.getFormatedDate(sound_file.lastModified()));
        img_num_split.setBackgroundResource(R.drawable.num_split);
    }

    private void startPlaying() {
        initCountImageView(0);
        setButtonBgImage(0, R.drawable.btn_sound_pause);
        // The play clock starts before the file is opened, and stopPlaying makes the second
        // count() call.
        clockPlay.count();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sound_file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // When playback ends, the listener runs stopPlaying, which resets the button icon and
            // the clock just as a manual stop does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        is_playing = true;
    }

    private void stopPlaying() {
        if (clockPlay != null) {
            clockPlay.count();
        }
        is_playing = false;
        setButtonBgImage(0, R.drawable.btn_sound_play);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        img_num_split.setBackgroundResource(R.drawable.num_split);
    }

    /**
     * Created on the main thread, so the timeout sent from the Timer thread is handled there. It
     * stops the recording like a manual stop, then shows the limit notice with callbacks that do
     * nothing.
     */
    private Handler handleRecordTimeOut = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopRecording();
            DialogHandler.showAlertDialog(context, new DialogInfo(getString(R.string.tips_title), getString(R.string.dialog_content_audio_limit), null, null), new DialogCallback() {
                @Override
                public void onOK() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // Both title buttons leave the same way, so back and OK each return the current file's
        // path.
        switch (v.getId()) {
            case R.id.btn_left:
                handleBackpress();
                break;
            case R.id.btn_right:
                handleBackpress();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    private void handleBackpress() {
        // Playback stops first. While recording, leaving is refused, so the recorder is never left
        // running behind a closed screen.
        if (is_playing) {
            stopPlaying();
        }
        if (is_recording) {
            MainApp.toast(R.string.need_stop_audio);
        } else {
            // An empty path is returned when no file exists, for example after a delete or a
            // recording that wrote nothing.
            String audioPath = "";
            if (sound_file.exists()) {
                audioPath = sound_file.getAbsolutePath();
            }
            Intent intent = new Intent();
            intent.putExtra("audio_path", audioPath);
            setResult(ResultCode.AUDIO_OK, intent);
            clockPlay = null;
            clockRecord = null;
            mediaPlayer = null;
            mediaRecorder = null;
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            finish();
        }
    }

}
