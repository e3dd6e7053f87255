package com.ixbenia.miguring.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.model.UploadToneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadDaoTest {

   private static UploadToneModel tone(String name, String phone, String chart) {
      UploadToneModel model = new UploadToneModel();
      model.setToneName(name);
      model.setPhoneNumber(phone);
      model.setChartName(chart);
      model.setUploadState(3);
      return model;
   }

   /** An upload queued by the upload path is listed, paused and removed on the upload screen. */
   @Test
   public void queuedUploadIsListedPausedAndDeleted() {
      UploadDBAdapter adapter = new UploadDBAdapter(RuntimeEnvironment.getApplication());
      adapter.open();
      long id = adapter.insertUploadData(tone("我的铃声", "13800000000", "diy"));
      adapter.insertUploadData(tone("别人的", "13900000000", "diy"));

      UploadDao dao = new UploadDao(RuntimeEnvironment.getApplication());
      dao.open();
      Cursor cursor = dao.queryUploads("13800000000", "diy");
      assertEquals(1, cursor.getCount());
      cursor.close();

      dao.updateStatus(id, 4, null);
      assertEquals(4, adapter.queryUploadToneModel(id).getUploadState());

      dao.deleteUpload(id);
      cursor = dao.queryUploads("13800000000", "diy");
      assertEquals(0, cursor.getCount());
      cursor.close();
   }
}
