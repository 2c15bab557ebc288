package com.bridatec.vaneye2.camera.wsdk;

import android.content.Context;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.camera.CameraHelper;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One local recording of a camera: the stream's frames are written as they come under
 * VaneVideo/, and the finished file is listed in the camera's history (data point 3).
 */
class VideoFile {
	private static final int VIDEO_DP_ID = 3;
	private static final String VIDEO_FILE_PATH = "VaneVideo" + File.separator;

	private final Context context;
	private FileOutputStream out;
	private String fileName;
	private String date;

	VideoFile(Context context) {
		this.context = context;
	}

	/** @param type 1 for H.264, 2 for MJPEG */
	synchronized boolean open(int type) {
		close(null);
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		fileName = date.replaceAll("[-: ]", "") + (type == 1 ? ".h264" : ".avi");
		File dir = new File(FileHelper.getRootDir() + File.separator + VIDEO_FILE_PATH);
		try {
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
			out = new FileOutputStream(new File(dir, fileName));
			return true;
		} catch (IOException e) {
			out = null;
			return false;
		}
	}

	synchronized void write(byte[] data, int length) {
		if (out != null) {
			try {
				out.write(data, 0, length);
			} catch (IOException e) {
				close(null);
			}
		}
	}

	/** Closes the file and, given the camera's id, lists it in the camera's history */
	synchronized void close(String epId) {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			// the data written so far stays
		}
		out = null;
		if (epId != null) {
			DPHistroyData his = new DPHistroyData();
			his.setName(fileName);
			his.setDataTime(date);
			HistroyData item = new HistroyData();
			item.setData(his);
			item.setDesc(fileName);
			item.setDpId(VIDEO_DP_ID);
			item.setEpId(epId);
			item.setFilePath(fileName);
			item.setRecordTime(date);
			item.setState(1);
			CameraHelper.insert(item, context);
		}
	}
}
