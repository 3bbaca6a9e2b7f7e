/*
 * Classifies content URIs given as lists of path segments, where the first segment names the
 * source and later segments give a kind, a service name or an id. It also picks artwork URLs by
 * pixel area and filters Content lists. A nested callback class takes a loaded playlist, removes
 * the items whose source is airable, and then either asks for the emptied playlist to be deleted
 * or saves what remains. It signals completion once per run.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.content.Content;

import java.util.ArrayList;
import java.util.List;

public final class AirableUtil {

	/**
	 * The first two values are matched against the third segment of "airable"/"service" URIs; most
	 * of the others are matched against the first segment.
	 */
	private static final String SERVICE_POD_CAST = "airable.feeds";
	private static final String SERVICE_RADIO = "airable.radios";
	
	private static final String SERVICE_DEEZER = "deezer";
	private static final String SERVICE_TIDAL = "tidal";
	private static final String SERVICE_NAPSTER = "napster";
	private static final String SERVICE_QOBUZ = "qobuz";
	private static final String SERVICE_AMAZON_MUSIC = "amazon";
	
	private static final String SERVICE_SOUNDMACHINE = "soundmachine";
	private static final String SERVICE_PALCO_MP3 = "palco";
	private static final String SERVICE_ALDI_LIFE_MUSIK = "aldilife";
	private static final String SERVICE_HOFER_LIFE_MUSIK = "hoferlife";
	private static final String SERVICE_AUDIOBOOM = "audioboom";
	
	/**
	 * ["airable","radio",42] matches, but ["airable","radio","42"] does not, because the id must
	 * be a Number.
	 */
	public static boolean isRadioStream(List<Object> uri) {
		return (uri != null && uri.size() >= 3 && uri.get(0).equals("airable") && uri.get(1).equals("radio") && uri.get(2) instanceof Number);
	}
	
	private static boolean isAirableService(List<Object> uri, String service) {
		return (uri != null && uri.size() >= 3 && uri.get(0).equals("airable") && uri.get(1).equals("service") && uri.get(2).equals(service));
	}
	
	/**
	 * The third segment is not compared, but the list must have one.
	 */
	public static boolean isAirableRadioDirectory(List<Object> uri) {
		return (uri != null && uri.size() >= 3 && uri.get(0).equals("airable.radios") && uri.get(1).equals("directory"));
	}
	
	public static boolean isDeezer(List<Object> uri) {
		return isAirableService(uri, SERVICE_DEEZER);
	}
	
	public static boolean isTidal(List<Object> uri) {
		return isAirableService(uri, SERVICE_TIDAL);
	}
	
	public static boolean isQobuz(List<Object> uri) {
		return isAirableService(uri, SERVICE_QOBUZ);
	}
	
	public static boolean isRadio(List<Object> uri) {
		return isAirableService(uri, SERVICE_RADIO);
	}
	
	public static boolean isPodCast(List<Object> uri) {
		return isAirableService(uri, SERVICE_POD_CAST);
	}
	
	public static boolean isAirableContent(List<Object> uri) {
		// Matches "airable" exactly or any first segment starting with "airable.", such as
		// "airable.feeds"; "airablex" does not match.
		return uri != null && !uri.isEmpty() && (uri.get(0).equals("airable") || uri.get(0).toString().startsWith("airable."));
	}
	
	public static boolean isDeezerContent(List<Object> uri) {
		return (uri != null && !uri.isEmpty() && uri.get(0).equals(SERVICE_DEEZER));
	}

    public static boolean isTidalContent(List<Object> uri) {
        return (uri != null && !uri.isEmpty() && uri.get(0).equals(SERVICE_TIDAL));
    }
	
	public static boolean isSubscriptionContent(List<Object> uri) {
		return (uri != null && !uri.isEmpty() 
		        && (uri.get(0).equals(SERVICE_DEEZER) || uri.get(0).equals(SERVICE_TIDAL)
		            || uri.get(0).equals(SERVICE_AMAZON_MUSIC)));
	}
	
	/**
	 * Needs the first segment to equal SERVICE_DEEZER and the second to be "program".
	 */
	public static boolean isDeezerPlayableFolder(List<Object> uri) {
		
		if (!isDeezerContent(uri)) {
			return false;
		}
		
		if (uri.size() >= 2 && uri.get(1).equals("program")) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the first playable folder in list order, or null if there is none; contents must not
	 * be null.
	 */
	public static Content getPlayableFolderContent(List<Content> contents) {
		
		for (Content c : contents) {
			if (c.isPlayableFolder()) {
				return c;
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps the image with the smallest width × height, skipping entries with a null URL or a zero
	 * side. For 100×100 and 50×80 it returns the 4000-pixel one; ties keep the earlier image.
	 */
	public static String searchForArtworkList(List<Entry.Image> images) {
		
		String url = null;
		int currentSize = Integer.MAX_VALUE;
		if (images != null) {
			for (Entry.Image image : images) {
				if (image.getUrl() != null && image.getWidth() != 0 && image.getHeight() != 0) {
					int size = (image.getWidth() * image.getHeight());
					// find small one
					if (size < currentSize) {
						url = image.getUrl();
						currentSize = size;
					}
				}
			}
		}
		return url;
	}
	
	/**
	 * Same filter as above but keeps the largest area; starting at -1 lets any valid image win,
	 * and ties keep the earlier one.
	 */
	public static String searchForArtwork(List<Entry.Image> images) {
		
		String url = null;
		int currentSize = -1;
		if (images != null) {
			for (Entry.Image image : images) {
				if (image.getUrl() != null && image.getWidth() != 0 && image.getHeight() != 0) {
					int size = (image.getWidth() * image.getHeight());
					// find big one
					if (size > currentSize) {
						url = image.getUrl();
						currentSize = size;
					}
				}
			}
		}
		return url;
	}
	
	/**
	 * Builds a new list and leaves the input unchanged; a null input gives an empty list.
	 */
	public static List<Content> filterOutPlayableFolderContent(List<Content> contents) {
		
		List<Content> filtered = new ArrayList<>();
		if (contents != null) {
			for (Content c : contents) {
				if (!c.isPlayableFolder()) {
					filtered.add(c);
				}
			}
		}
		return filtered;
	}
	
	public static boolean removeAirableContent(List<Content> contents) {
		
	    if (contents == null) {
	        return false;
	    }
	    
	    boolean removed = false;
	    // Walking backwards means a removal never shifts an index that has not been visited yet.
	    for (int i = contents.size() - 1; i >= 0; i--) {
	        Content content = contents.get(i);
	        if (content != null && content.isSourceAirable()) {
                contents.remove(content);
                removed = true;
            }
	    }
	    
        return removed;
	}
	
	/**
	 * Used as a playlist-load callback. Once the contents arrive it finishes in one of three ways:
	 * nothing to remove, a delete request for an emptied playlist, or a save of the remaining
	 * items.
	 */
	public static class RemoveAirableContentByOnLoadPlaylist implements PlaylistUtil.PlaylistUtilLoadCallback {
		
		public static interface Callback {
			public void onOperationFinished();
			public void deleteIt(Content playlist);
		}
			
        private final Context mContext;
        private final Content mPlaylist;
        
        private Callback mCallback = null;
        
        private boolean mFinished = false;
        
        public boolean mStarted = false;
        
        public RemoveAirableContentByOnLoadPlaylist(Context context, Content playlist) {
            mContext = context;
            mPlaylist = playlist;
        }
         
        public void setCallback(Callback callback) {
            mCallback = callback;
        }
        
        @Override
        public void onLoadPlaylist(List<Content> contents) {
            
            boolean removed = removeAirableContent(contents);
            if (!removed) {
                dispatchOperationFinished();
                return;
            }
            
            // deleteIt goes out before the finish notice, because dispatchOperationFinished drops
            // the callback.
            if (contents.isEmpty()) {
                
                // if playlist is empty, delete it
                dispatchDeleteIt();
                
                dispatchOperationFinished();
                return;
            }
	
            // The finish is dispatched whatever the save result is.
            PlaylistUtil.savePlaylist(mContext, mPlaylist, contents, new PlaylistUtil.PlaylistUtilSaveCallback() {
                @Override
                public void onSavePlaylist(boolean result) {
                    dispatchOperationFinished();
                }
            });
        }
        
        public boolean isFinished() {
            return mFinished;
        }
        
        /**
         * The callback is cleared after notifying it, so a later dispatch reaches no one.
         */
        private void dispatchOperationFinished() {
            
            mFinished = true;
            
            if (mCallback != null) {
                mCallback.onOperationFinished();
            }
            setCallback(null);
        }
        
        private void dispatchDeleteIt() {
            if (mCallback != null) {
                mCallback.deleteIt(mPlaylist);
            }
        }
    }
	
	/**
	 * True when the third segment is "logout"; lists shorter than three end in the caught
	 * exception and give false.
	 */
	public static boolean isLogout(List<Object> uri) {
		try {
			if (uri != null && uri.get(2).equals("logout")) {
				return true;
			}
		} catch (IndexOutOfBoundsException ex) {
			// nop
		}
		
		return false;
	}
}
