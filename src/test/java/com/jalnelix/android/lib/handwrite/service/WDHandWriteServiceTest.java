/*
 * Runs the handwriting service inside Robolectric and sends drawn bitmaps to it through the
 * service's static helpers. The paper helper turns a list of strokes into a 300x300 image. The
 * test first installs the model into this Application and clears the recognizer. It then starts
 * the service and registers the binder from its onBind, so that bind reaches this instance. Last,
 * it checks that a blank page gives null and that two crossing strokes give 十 with its pinyin.
 */
package com.jalnelix.android.lib.handwrite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import com.jalnelix.android.lib.candidate.Candidate;

import com.jalnelix.android.lib.handwrite.ncnn.ModelFiles;
import com.jalnelix.android.lib.handwrite.recognition.RecognizerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WDHandWriteServiceTest {

    /**
     * Each stroke is {x1, y1, x2, y2} in pixels on a white sheet, drawn in order as a straight
     * black 12 px line with round ends. An empty array leaves the bitmap all white.
     */
    private static Bitmap paper(float[][] strokes) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (float[] s : strokes) {
            canvas.drawLine(s[0], s[1], s[2], s[3], paint);
        }
        return bitmap;
    }

    @Test
    public void boundServiceGivesCandidatesAndPinyinOfTheBest() {
        Application app = RuntimeEnvironment.getApplication();
        // HandWriteManager is a process singleton: in a test after others it holds an earlier
        // Application, so the model goes into this one's files as its start would put it
        ModelFiles.installModel(app, false, false);
        // RecognizerManager is also a getInstance singleton, so its recognizer is cleared before
        // the service starts rather than carried over from an earlier test in this process.
        RecognizerManager.getInstance().setRecognizer(null);
        WDHandWriteService service = Robolectric.setupService(WDHandWriteService.class);
        Intent intent = new Intent(app, WDHandWriteService.class);
        // Robolectric hands a binder to bindService only for a component registered here, so the
        // binder the set-up service returned is the one the connection receives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WDHandWriteService.class), service.onBind(intent));
        WDHandWriteService.bind(app, false);
        // The service connection is delivered on the main looper, so idling it lets the connection
        // arrive before recognize is called.
        ShadowLooper.idleMainLooper();

        // a blank paper gives no candidates at all
        assertNull(WDHandWriteService.recognize(app, paper(new float[0][])));

        // A horizontal line across y=150 and a vertical one down x=150, each from 40 to 260, cross
        // at the sheet's centre. In the pair, first is the best candidate's pinyin in parentheses
        // and second is the candidate list.
        Pair<String, List<Candidate>> result = WDHandWriteService.recognizeWithPinyin(app,
                paper(new float[][]{{40, 150, 260, 150}, {150, 40, 150, 260}}));
        assertEquals("十", result.second.get(0).getContent());
        assertTrue(result.second.get(0).isHandWrite());
        assertEquals("(shí)", result.first);
        // getResults still gives the candidates of the last recognition, with 十 at their head.
        assertEquals("十", WDHandWriteService.getResults(app).get(0).getContent());
        WDHandWriteService.unbind(app);
    }
}
