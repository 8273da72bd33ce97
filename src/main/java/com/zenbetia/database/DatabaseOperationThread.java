/*
 * Every call on the handler becomes a FutureTask on one FIFO queue, which this daemon thread takes
 * and runs. Writes return at once and log their own failures, while reads block until their task
 * has run. Because of that order, a read sees every write queued before it. activeSelf has to run
 * first, because nothing is taken from the queue until the thread starts.
 */
package com.zenbetia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs every operation on one database on this thread, in call order. Writes are queued and the
 * caller goes on; getDatabase and query wait for their turn, so they see every earlier write.
 */
public class DatabaseOperationThread extends Thread implements DatabaseHandler {

    private static final String TAG = "ZenbeTia_DatabaseOperationThread";

    private final DatabaseHelper mDatabaseHelper;
    /**
     * Unbounded, so add never blocks or rejects a task.
     */
    private final LinkedBlockingQueue<FutureTask<?>> mOperations = new LinkedBlockingQueue<FutureTask<?>>();

    public DatabaseOperationThread(DatabaseHelper databaseHelper) {
        super(TAG);
        mDatabaseHelper = databaseHelper;
        // As a daemon, this thread does not keep the process alive on its own.
        setDaemon(true);
    }

    public void activeSelf() {
        start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take waits for the next task. FutureTask.run keeps whatever the task throws, so
                // one failing operation never ends this loop.
                mOperations.take().run();
            } catch (InterruptedException e) {
                // An interrupt is the only way out of the loop, and tasks still queued when it
                // happens are never run.
                return;
            }
        }
    }

    /**
     * Blocks the caller until this thread has run the operation. A failure, or an interrupt of the
     * waiting caller, comes back as a RuntimeException. It must not be called from this thread,
     * because the task would wait behind itself.
     */
    private <T> T await(Callable<T> operation) {
        FutureTask<T> task = new FutureTask<T>(operation);
        mOperations.add(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The wrapper logs the failure here, since no one ever reads the FutureTask's result.
     */
    private void post(final Runnable write) {
        mOperations.add(new FutureTask<Object>(new Runnable() {
            public void run() {
                try {
                    write.run();
                } catch (Exception e) {
                    Log.e(TAG, "database write failed", e);
                }
            }
        }, null));
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return await(new Callable<SQLiteDatabase>() {
            public SQLiteDatabase call() {
                return mDatabaseHelper.openDatabase();
            }
        });
    }

    @Override
    public void execSQL(final String sql, final Object[] bindArgs) {
        post(new Runnable() {
            public void run() {
                // A null bindArgs selects the one-argument execSQL.
                if (bindArgs == null) {
                    mDatabaseHelper.openDatabase().execSQL(sql);
                } else {
                    mDatabaseHelper.openDatabase().execSQL(sql, bindArgs);
                }
            }
        });
    }

    @Override
    public Cursor query(final String sql, final String[] selectionArgs) {
        return await(new Callable<Cursor>() {
            public Cursor call() {
                Cursor cursor = mDatabaseHelper.openDatabase().rawQuery(sql, selectionArgs);
                // Runs the query here, before the caller reads the rows.
                cursor.getCount();
                // The open cursor is handed to the caller's thread, and closing it is the caller's
                // job.
                return cursor;
            }
        });
    }

    @Override
    public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        post(new Runnable() {
            public void run() {
                // values and whereArgs are read when the task runs, not when update is called, so
                // the caller must not change them afterwards.
                mDatabaseHelper.openDatabase().update(table, values, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void insert(final String table, final ContentValues values) {
        post(new Runnable() {
            public void run() {
                // The row id that insert returns is dropped.
                mDatabaseHelper.openDatabase().insert(table, null, values);
            }
        });
    }
}
