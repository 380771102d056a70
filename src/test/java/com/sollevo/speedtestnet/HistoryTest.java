/*
 * Checks the history page's list against the speed record database. Rows saved through the DAO
 * must show newest first, each value in its own cell. A database left at version 1, with an older
 * table that has no upload column, must be upgraded when the app starts. Its row is still listed,
 * with an empty upload cell and a null upload value.
 */
package com.sollevo.speedtestnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.sollevo.speedtestnet.db.SpeedRecordEntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Builds the row's view from the adapter rather than from the screen, so rows that are not
	 * laid out yet can still be read.
	 */
	private static String cell(ListView list, int row, int id) {
		return App.text(list.getAdapter().getView(row, null, list), id);
	}

	@Test
	public void savedResultsAreListedNewestFirst() {
		SpeedRecordEntityDao dao = new SpeedRecordEntityDao(RuntimeEnvironment.getApplication());
		// Arguments are time, ping, the two values stored as max_speed and min_speed in the
		// version-1 table, download, operator and upload. The second row is added later but must
		// be listed first.
		dao.addSpeedRecordEntity("12-16 09:30", "12", "700", "300", "512", "本机环回网", "256");
		dao.addSpeedRecordEntity("12-17 08:05", "9", "900", "400", "640", "本机环回网", "300");
		App.network("HomeNet");
		ListView list = (ListView) App.start().findViewById(R.id.speed_record_listview);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("12-17 08:05", cell(list, 0, R.id.speed_time));
		assertEquals("640", cell(list, 0, R.id.speed_down));
		assertEquals("300", cell(list, 0, R.id.speed_upload));
		assertEquals("12-16 09:30", cell(list, 1, R.id.speed_time));
		assertEquals("本机环回网", cell(list, 1, R.id.speed_operators));
	}

	@Test
	public void versionOneDatabaseIsUpgradedAndItsRowsListed() {
		Context context = RuntimeEnvironment.getApplication();
		// The folder may not exist in a fresh test run, so it is made before the file is opened.
		context.getDatabasePath("speed_test_net").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("speed_test_net"), null);
		// Untyped columns and no upload column: the shape the app's upgrade from version 1 has to
		// handle.
		old.execSQL("CREATE TABLE SpeedRecordEntity(time,pingDelay,max_speed,min_speed,downSpeed,operators)");
		old.execSQL("INSERT INTO SpeedRecordEntity VALUES(?,?,?,?,?,?)",
				new Object[] { "11-30 20:00", "15", "800", "200", "480", "本机环回网" });
		// Marking the file as version 1 makes the app's helper take its upgrade path from 1 when
		// it opens the database.
		old.setVersion(1);
		old.close();

		App.network("HomeNet");
		ListView list = (ListView) App.start().findViewById(R.id.speed_record_listview);

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("11-30 20:00", cell(list, 0, R.id.speed_time));
		assertEquals("480", cell(list, 0, R.id.speed_down));
		// The old row has no upload value: the cell shows empty text and the entity's getter
		// returns null.
		assertEquals("", cell(list, 0, R.id.speed_upload));
		assertNull(new SpeedRecordEntityDao(context).findSpeedRecordEntitys().get(0).getUploadSpeed());
	}
}
