/*
 * Runs LitePal database work for downloaded tracks and other models, wrapping each call in a
 * MyAsyncTask. Each task computes its result in doInBackground and passes it to the caller's
 * callback in onPostExecute. A null callback is allowed, and the result is then dropped.
 * findAllDownloadDataFast skips the LitePal mapping and reads the track table with raw SQLite
 * cursors. It then joins one announcer row and one album row onto each track by the track's row
 * id.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class XiMaDataSupport extends DataSupport {
	/**
	 * Persists this model through the inherited no-argument DataSupport.save(), and delivers its
	 * boolean result to the callback.
	 */
	public synchronized void save(final IDbDataCallBack<Boolean> callback) {
		new MyAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... values) {
				return save();
			}

			protected void onPostExecute(Boolean obj) {
				if (callback != null) {
					callback.onResult(obj);
				}
			}
		}.myexec();
	}
	
	/**
	 * This form always takes the task path, because it passes isSyn as false.
	 */
	public synchronized void updateAll(final IDbDataCallBack<Integer> callback,
			final Class<?> modelClass, final ContentValues values,
			final String... conditions) {
		updateAll(false,callback,modelClass,values,conditions);
	}
	
	/**
	 * modelClass, values and conditions go to LitePal's updateAll unchanged. The callback receives
	 * the row count it returns.
	 */
	public synchronized void updateAll(boolean isSyn,final IDbDataCallBack<Integer> callback,
			final Class<?> modelClass, final ContentValues values,
			final String... conditions){
	    // When isSyn is true, the update and the callback both run before this method returns,
	    // with no task created.
	    if(isSyn){
	    	int num = updateAll(modelClass, values, conditions);
	    	if (callback != null) {
				callback.onResult(num);
			}
	    	return ;
	    }
		new MyAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return updateAll(modelClass, values, conditions);
			}

			protected void onPostExecute(Integer obj) {
				if (callback != null) {
					callback.onResult(obj);
				}
			}
		}.myexec();
	}
	
	/**
	 * Builds Track objects, each with its announcer and album, for rows in the track table,
	 * ordered by id. When isFirst is true, uid is ignored and only rows stored with uid 0 are
	 * read. Otherwise uid 0 makes the result null, and any other uid selects that user's rows. A
	 * null database gives an empty list. context is not read here.
	 */
	public synchronized void findAllDownloadDataFast(final IDbDataCallBack<List<Track>> callback,
			final long uid ,final boolean isFirst,Context context) {
		new MyAsyncTask<Void, Void, List<Track>>(){
			@Override
			protected List<Track> doInBackground(Void... params) {
				List<Track> trackList = new LinkedList<Track>();
				try {
					// Connector hands back LitePal's SQLiteDatabase, so this raw query sees the
					// same tables that the LitePal-managed models write.
					SQLiteDatabase db = Connector.getDatabase();
					if(db != null){
						Cursor cursor = null;
						// The uid is bound as a string argument, so the two branches differ only
						// in which value is bound. For example, isFirst=false with uid=42 binds
						// "42", and isFirst=true with uid=42 still binds "0".
						if(isFirst){
						   cursor= db.query("track", null, "uid = ?", new String[]{"0"}, null, null, "id");
						}else{
							if (uid==0) {
								// Returning here bypasses the empty-list default, so the callback
								// gets null rather than an empty list.
								return null;
							}
							cursor= db.query("track", null, "uid = ?", new String[]{uid+""}, null, null, "id");
						}
						
						if(cursor != null){
							while(cursor.moveToNext()){
								Track track = new Track();
								//    播放相关
								track.setPlaySize32(cursor.getInt(cursor.getColumnIndex("playsize32")));
								track.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadsize")));
								track.setChargeFileSize(cursor.getInt(cursor.getColumnIndex("chargefilesize")));
								track.setPlayUrl32(cursor.getString(cursor.getColumnIndex("playurl32")));
								track.setPlayUrl64(cursor.getString(cursor.getColumnIndex("playurl64")));
								track.setPlayUrl64M4a(cursor.getString(cursor.getColumnIndex("playurl64m4a")));
								track.setPlayUrl24M4a(cursor.getString(cursor.getColumnIndex("playurl24m4a")));
								track.setPlaySize64(cursor.getInt(cursor.getColumnIndex("playsize64")));
								track.setPlaySize64m4a(cursor.getString(cursor.getColumnIndex("playsize64m4a")));
								track.setPlaySize24M4a(cursor.getString(cursor.getColumnIndex("playsize24m4a")));
								// id 声音id
								track.setDataId(cursor.getLong(cursor.getColumnIndex("dataid")));
								//名称相关
								track.setTrackTitle(cursor.getString(cursor.getColumnIndex("tracktitle")));
								//时间相关
								track.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdat")));
								track.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updatedat")));
								track.setLastPlayedMills(cursor.getInt(cursor.getColumnIndex("lastplayedmills")));
								track.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
								//点赞 关注相关
								track.setLike(cursor.getInt(cursor.getColumnIndex("islike"))==1);
								track.setPlayCount(cursor.getInt(cursor.getColumnIndex("playcount")));
								track.setFavoriteCount(cursor.getInt(cursor.getColumnIndex("favoritecount")));
								track.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentcount")));
								track.setFree(cursor.getInt(cursor.getColumnIndex("free"))==1);
								track.setAuthorized(cursor.getInt(cursor.getColumnIndex("authorized"))==1);
								//简介
								track.setTrackIntro(cursor.getString(cursor.getColumnIndex("trackintro")));
								// 声音标签
								track.setTrackTags(cursor.getString(cursor.getColumnIndex("tracktags")));
								//    封面
								track.setCoverUrlLarge(cursor.getString(cursor.getColumnIndex("coverurllarge")));
								track.setCoverUrlMiddle(cursor.getString(cursor.getColumnIndex("coverurlmiddle")));
								track.setCoverUrlSmall(cursor.getString(cursor.getColumnIndex("coverurlsmall")));
								//    下载相关
								track.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadurl")));
								track.setDownloadedSaveFilePath(cursor.getString(cursor.getColumnIndex("downloadedsavefilepath")));
								track.setDownloadCount(cursor.getInt(cursor.getColumnIndex("downloadcount")));
								track.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadstatus")));
								track.setDownloadedSize(cursor.getInt(cursor.getColumnIndex("downloadedsize")));
								track.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadtime")));
								// 用户id
								track.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
								track.setKind(cursor.getString(cursor.getColumnIndex("kind")));
								track.setProgramId(cursor.getInt(cursor.getColumnIndex("programid")));
								track.setAutoPaused(cursor.getInt(cursor.getColumnIndex("isautopaused"))==1);
								track.setInsertSequence(cursor.getInt(cursor.getColumnIndex("insertsequence")));
								
								track.setPlaySource(cursor.getInt(cursor.getColumnIndex("playsource")));

								track.setScheduleId(cursor.getLong(cursor.getColumnIndex("scheduleid")));
								track.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
								track.setDiscountedPrice(cursor.getDouble(cursor.getColumnIndex("discountedprice")));
								
								track.setRadioId(cursor.getInt(cursor.getColumnIndex("radioid")));
								track.setTimeline(cursor.getLong(cursor.getColumnIndex("timeline")));
								track.setRadioName(cursor.getString(cursor.getColumnIndex("radioname")));
								track.setOrderNum(cursor.getInt(cursor.getColumnIndex("ordernum")));
								
								track.setTrackStatus(cursor.getInt(cursor.getColumnIndex("trackstatus")));
								track.setPaid(cursor.getInt(cursor.getColumnIndex("ispaid"))==1);
								track.setSource(cursor.getInt(cursor.getColumnIndex("source")));
								track.setBlockIndex(cursor.getInt(cursor.getColumnIndex("blockindex")));
								
								
								//流媒体播放数据
								track.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
								track.setEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
								track.setSequenceId(cursor.getString(cursor.getColumnIndex("sequenceid")));
								track.setRadioRate24TsUrl(cursor.getString(cursor.getColumnIndex("radiorate24tsurl")));
								track.setRadioRate24AacUrl(cursor.getString(cursor.getColumnIndex("radiorate24aacurl")));
								track.setRadioRate64TsUrl(cursor.getString(cursor.getColumnIndex("radiorate64tsurl")));
								track.setRadioRate64AacUrl(cursor.getString(cursor.getColumnIndex("radiorate64aacurl")));
								
								track.setBlockNum(cursor.getInt(cursor.getColumnIndex("blocknum")));
								track.setProtocolVersion(cursor.getInt(cursor.getColumnIndex("protocolversion")));
								
								// Here a missing column is tolerated, because getColumnIndex
								// returns -1 for it and the setter is skipped. The field then
								// keeps whatever value new Track() gave it.
								int columnIndex = cursor.getColumnIndex("playpathhq");
								if (columnIndex >= 0) {
									track.setPlayPathHq(cursor.getString(columnIndex));
								}
								// The column name is spelled "orderpositon" to match both the
								// stored column and the setter name, so it must not be corrected
								// on only one side.
								int orderPositionIndex = cursor.getColumnIndex("orderpositon");
								if (orderPositionIndex >= 0) {
									track.setOrderPositon(cursor.getInt(orderPositionIndex));
								}
								
								// The row's own primary key is the value the announcer and
								// subordinatedalbum tables use as track_id.
								int id = cursor.getInt(cursor.getColumnIndex("id"));
								// The id is concatenated into the SQL rather than bound. This
								// works because it comes from an integer column.
								Cursor cursorAnnouncer = db.rawQuery("select * from announcer where track_id = " + id, null);
								while(cursorAnnouncer.moveToNext()){
									Announcer announcer = new Announcer();
									announcer.setFollowingCount(cursorAnnouncer.getInt(cursorAnnouncer.getColumnIndex("followingcount")));
									announcer.setVsignature(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("vsignature")));
									announcer.setReleasedTrackCount(cursorAnnouncer.getInt(cursorAnnouncer.getColumnIndex("releasedtrackcount")));
									announcer.setvCategoryId(cursorAnnouncer.getLong(cursorAnnouncer.getColumnIndex("vcategoryid")));
									announcer.setNickname(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("nickname")));
									announcer.setAnnouncerPosition(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("announcerposition")));
									announcer.setVerified(cursorAnnouncer.getInt(cursorAnnouncer.getColumnIndex("verified"))==1);
									announcer.setVdesc(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("vdesc")));
									announcer.setReleasedAlbumCount(cursorAnnouncer.getLong(cursorAnnouncer.getColumnIndex("releasedalbumcount")));
									announcer.setAvatarUrl(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("avatarurl")));
									announcer.setFollowerCount(cursorAnnouncer.getLong(cursorAnnouncer.getColumnIndex("followercount")));
									announcer.setKind(cursorAnnouncer.getString(cursorAnnouncer.getColumnIndex("kind")));
									announcer.setAnnouncerId(cursorAnnouncer.getLong(cursorAnnouncer.getColumnIndex("announcerid")));
									// Each matching row replaces the previous announcer, so with
									// several rows the last one read is kept. With none,
									// setAnnouncer is never called.
									track.setAnnouncer(announcer);
								}
								cursorAnnouncer.close();
								
								//SubordinatedAlbum
								Cursor cursorAlbum = db.rawQuery("select * from subordinatedalbum where track_id = " + id, null);
								while(cursorAlbum.moveToNext()){
									SubordinatedAlbum subordinatedAlbum = new SubordinatedAlbum();
									subordinatedAlbum.setUptoDateTime(cursorAlbum.getLong(cursorAlbum.getColumnIndex("uptodatetime")));
									subordinatedAlbum.setCoverUrlLarge(cursorAlbum.getString(cursorAlbum.getColumnIndex("coverurllarge")));
									subordinatedAlbum.setCoverUrlMiddle(cursorAlbum.getString(cursorAlbum.getColumnIndex("coverurlmiddle")));
									subordinatedAlbum.setAlbumTitle(cursorAlbum.getString(cursorAlbum.getColumnIndex("albumtitle")));
									subordinatedAlbum.setCoverUrlSmall(cursorAlbum.getString(cursorAlbum.getColumnIndex("coverurlsmall")));
									subordinatedAlbum.setAlbumId(cursorAlbum.getLong(cursorAlbum.getColumnIndex("albumid")));
									// As with the announcer, only the last matching album row
									// stays on the track.
									track.setAlbum(subordinatedAlbum);
								}
								// Both child cursors are closed per track before the next track
								// row is read, so at most three cursors are open at once.
								cursorAlbum.close();
								
								trackList.add(track);
							}
							
							cursor.close();
						}else{
							// A null cursor from query is reported to the caller as a null list,
							// distinct from the empty list for no matching rows.
							trackList = null;
						}
					}
				} catch (Exception e) {
					// Any exception is printed and swallowed. Tracks added before the failure are
					// still returned, so a caller can receive a partial list without any error
					// signal.
					e.printStackTrace();
				}
				
				// The result can be null, empty or partial, so callback code has to check for null
				// before using it.
				return trackList;
			}
			
			// This runs only after doInBackground finishes, so the callback always sees a
			// completed list or null, never one still being filled.
			protected void onPostExecute(List<Track> obj) {
				if (callback != null) {
					callback.onResult(obj);
				}
			}
		}.myexec();
	}
	
	/**
	 * ids and isEager are forwarded unchanged to the static DataSupport.findAll. It is named
	 * explicitly so the call binds to LitePal's query, not back to this callback overload.
	 */
	public synchronized <T> void findAll(final IDbDataCallBack<List<T>> callback, final Class<T> modelClass,
			final boolean isEager, final long... ids) {
		new MyAsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... values) {
				return DataSupport.findAll(modelClass, isEager, ids);
			}

			@Override
			protected void onPostExecute(List<T> obj) {
				if (callback != null) {
					callback.onResult(obj);
				}
			}
		}.myexec();
	}
	
	/**
	 * The type parameter T is not used. modelClass and conditions go straight to the inherited
	 * deleteAll.
	 */
	public synchronized <T> void deleteAll(final IDbDataCallBack<Integer> callback, 
			final Class<?> modelClass, final String... conditions){
		new MyAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... values) {
				// This two-argument call resolves to DataSupport.deleteAll rather than this
				// method, which needs a callback first. The callback then receives the number of
				// deleted rows.
				return deleteAll(modelClass, conditions);
			}

			@Override
			protected void onPostExecute(Integer obj) {
				if (callback != null) {
					callback.onResult(obj);
				}
			}
		}.myexec();
	}
	
}
