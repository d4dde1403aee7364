package com.symerex.client.connect.core.room;

import androidx.room.RoomDatabase;

import app.channel.ChannelDao;
import app.channel.ProgramDao;
import app.channel.SeriesDao;

/**
 * The guide cache: programs, channels and the batches they were fetched in.
 * EPGRoomDatabase_Impl is its generated implementation.
 */
public abstract class EPGRoomDatabase extends RoomDatabase {

    public abstract ProgramDao programDao();

    public abstract SeriesDao channelDao();

    public abstract ChannelDao epgBatchDao();

    public ChannelDao batchDao() {
        return epgBatchDao();
    }
}
