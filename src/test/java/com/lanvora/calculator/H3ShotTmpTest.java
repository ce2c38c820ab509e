package com.lanvora.calculator;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.view.View;
import com.lanvora.calculator.data.BackupManager;
import com.lanvora.calculator.data.SaveRestore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class H3ShotTmpTest {
    static void shot(View decor, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream("/tmp/h3-" + name + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
    }
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shots() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        HistoryTest.addRows(main);
        History_List his = HistoryTest.openHistory(main).get();
        HistoryTest.idle(10000);
        shot(his.getWindow().getDecorView(), "history");
        his.findViewById(R.id.more).performClick();
        HistoryTest.idle(1000);
        shot(shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView().getRootView(), "popup");
        new BackupManager(his).backupAll("b1", his);
        Activity sr = Robolectric.buildActivity(SaveRestore.class).setup().get();
        HistoryTest.idle(1000);
        shot(sr.getWindow().getDecorView(), "save");
        Intent i = new Intent().putExtra("UID", "2");
        Activity up = Robolectric.buildActivity(Update_His.class, i).setup().get();
        HistoryTest.idle(1000);
        shot(up.getWindow().getDecorView(), "update");
    }
}
