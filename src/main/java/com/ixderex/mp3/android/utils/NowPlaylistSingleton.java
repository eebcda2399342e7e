/*
 * Holds one process-wide now-playing state: the song list, its title, the adapter showing it and
 * whether player or radio mode owns it. The title, adapter and reset setters push changes to the
 * single registered OnDataChangedListener, so a view can refresh when the title, list or mode
 * changes. The list setter notifies nobody. Lookups scan the list linearly by mIdInMusicInfo.
 */
package com.ixderex.mp3.android.utils;

import android.widget.BaseAdapter;

import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.util.ArrayList;

public class NowPlaylistSingleton {
	public static final int MUSIC_PLAYER = 0;
	public static final int MUSIC_RADIO = 1;
	
	private static NowPlaylistSingleton instance = null;
	private BaseAdapter adapter;
	private OnDataChangedListener listener;
	private ArrayList<BaiduMp3MusicFile> musicFiles;
	private String listTitle;
	private int playerType = MUSIC_PLAYER;

	private NowPlaylistSingleton(){
		adapter = null;
		listTitle = null;
		musicFiles = null;
		if (StringUtils.isEmpty(listTitle)) {
			listTitle = "";
		}

		// musicFiles was just set to null, so a new instance always starts with an empty, non-null
		// list.
		if (musicFiles == null) {
			musicFiles = new ArrayList<BaiduMp3MusicFile>();
		}
	}
	
	/**
	 * Leaves musicFiles empty, so the lookup methods below find nothing
	 * until setBaiduMp3MusicFiles is called again.
	 */
	public void resetData(){
		playerType = MUSIC_PLAYER;
		
		if(adapter != null){
			adapter = null;
		}
		if(musicFiles != null){
			// clear() runs on the old list object first, so a caller still holding the list
			// returned earlier sees it emptied too.
			musicFiles.clear();
			musicFiles = new ArrayList<BaiduMp3MusicFile>();
		}
		
		if(listener != null){
			listener.onListDataChanged();
		}
	}
	
	public static NowPlaylistSingleton getInstance(){			
		
		if(instance == null){
			instance = new NowPlaylistSingleton();
		}
		
		return instance;
	}
	
	public String getListTitle(){
		return listTitle;
	}
	
	public void setDataChangedListener(OnDataChangedListener listener){
		this.listener = listener;
	}
	public void setListTitle(String title){
		this.listTitle =title;
		
		if(listener != null){
			listener.onTitleDataChanged();
		}
	}
	
	public BaseAdapter getAdapter(){
		return adapter;
	}
	
	public int getPlayerType(){
		return playerType;
	}
	
	public void setAdapter(BaseAdapter adapter,int mPlayertype){
		this.adapter = adapter;
		// A mode change is reported before the list change; onListDataChanged fires on every call,
		// even when the type is unchanged.
		if(playerType != mPlayertype){
			playerType = mPlayertype;
			if(listener != null){
				listener.onPlayerTypeChanged();
			}
		}
		
		if(listener != null){
			listener.onListDataChanged();
		}
	}
	
	public ArrayList<BaiduMp3MusicFile> getBaiduMp3MusicFiles(){
		return musicFiles;
	}
	
	public BaiduMp3MusicFile getBaiduMp3MusicFileById(long id){
		for(BaiduMp3MusicFile file:musicFiles){
			if(file.mIdInMusicInfo == id){
				return file;
			}
		}
		return null;
	}
	
	/**
	 * Returns the index of the last matching id, or 0 when nothing matches or the list is empty,
	 * so a missing id looks the same as position 0.
	 */
	public int getPlaySongPos(long id){
        int currentpos = 0;

        for (int i=0; i<musicFiles.size(); i++) {
            if (musicFiles.get(i).mIdInMusicInfo == id) {
                currentpos = i;
            }
        }

        return currentpos;
    }


	public void setBaiduMp3MusicFiles(ArrayList<BaiduMp3MusicFile> baiduMp3MusicFiles){
		// Keeps the caller's list object rather than a copy, and notifies no listener.
		this.musicFiles = baiduMp3MusicFiles; 
	}
	
	public interface OnDataChangedListener{
		void onPlayerTypeChanged();
		void onTitleDataChanged();
		void onListDataChanged();
	}
}
