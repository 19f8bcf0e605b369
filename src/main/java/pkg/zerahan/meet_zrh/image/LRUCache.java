/*
 * Caches values in an access-ordered LinkedHashMap where two limits decide eviction.
 * removeEldestEntry drops the least recently read entry once the count passes the constructor's
 * size. put first calls remove_old whenever native heap use exceeds MaxCacheSize, which
 * setMaxCacheSize must set beforehand. remove_old evicts in insertion order using the static arKey
 * list, which every instance shares. It casts each removed value to Bitmap and recycles it, so V
 * must be Bitmap and keys must be Strings for those lookups to find their entries.
 */
package pkg.zerahan.meet_zrh.image;

import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 이미지 캐쉬처리
 */
public class LRUCache<K,V> {

	    private int mCacheSize;
	    private LinkedHashMap<K,V> mMap;
	    private static final float mHashTableLoadFactor = 0.75f;
	    public  boolean remove_stat = false;
	    private long MaxCacheSize = 0;
	    /**
	     * Each put appends here, repeated keys included, and eviction takes from the front, so the
	     * front holds the oldest insertion across all instances.
	     */
	    private static ArrayList<String> arKey = new ArrayList<String>();

	    /**
	     * 생성자 ( 사이즈 명시적 전달 )
	     * @param numEntries cache size
	     */
	    public LRUCache(int numEntries) {
	        mCacheSize = numEntries;

	        // Sizing the table above numEntries divided by the load factor avoids rehashing: for
	        // 30 entries, 30 / 0.75 = 40, plus 1 gives 41.
	        int capacity = (int) Math.ceil(mCacheSize / mHashTableLoadFactor) + 1;
	        // The third argument true orders entries by access, so get moves an entry to the
	        // newest end while containKey leaves the order unchanged.
	        mMap = new LinkedHashMap<K, V>(capacity, mHashTableLoadFactor,  true){
				private static final long serialVersionUID = 1L;
				@Override

	            protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
	                return (size() > mCacheSize);
	            }
	        };
	    }
	    public void setMaxCacheSize( ) {
	    	// The limit is the native heap already allocated plus eight tenths of the maximum Java
	    	// heap; with 64 MB of max memory that adds about 51.2 MB.
	    	MaxCacheSize = android.os.Debug.getNativeHeapAllocatedSize();
	    	MaxCacheSize += (Runtime.getRuntime().maxMemory() / 10 * 8);
	    	Log.d("CACHE", "oom Cache Size : "+(MaxCacheSize/1024));
	    }
	    /**
	     * 캐쉬에 키가 있는지
	     */
	    public synchronized boolean containKey(String key) {
	        return mMap.containsKey(key);
	    }

	    /**
	     * 캐시에서 가져오기
	     */
	    public synchronized V get(K key) {
	        return mMap.get(key);
	    }

	    public synchronized void put(K key, V value) {
	    	// If setMaxCacheSize was never called the limit is 0, so every put runs remove_old.
	    	if( android.os.Debug.getNativeHeapAllocatedSize()  > MaxCacheSize ) {
	    		remove_old();
	    	}
	        arKey.add(key.toString());
	        
	        mMap.put(key, value);
	    }

	    public synchronized int usedEntries() {
	        return mMap.size();
	    }

	    /**
	     * The copy is taken under the lock, so callers can iterate it while other threads keep
	     * using the cache.
	     */
	    public synchronized Collection<Map.Entry<K,V>> getAll() {
	        return new ArrayList<Map.Entry<K,V>>(mMap.entrySet());
	    }
	    /**
	     * Drops up to five of the oldest keys, then keeps dropping while native heap use is above
	     * 80 percent of MaxCacheSize. For a 100 MB limit it stops at 80 MB, or earlier when no
	     * keys remain. remove_stat is true only while this runs, and the result is always true.
	     */
	    public boolean remove_old() {
	    	Log.e("LRUCache", "OOM _ REMOVE Running");
	    	remove_stat = true;
	    	System.gc();
	    	for( int i=0; i < 5; ++i ) {
	    		// On an empty cache continue just lets the remaining passes run out without
	    		// removing anything.
	    		if( arKey.size() == 0 || mMap.size() == 0 )
	    			continue;
	    		Log.e("LRUCache", "OOM _ REMOVE Success");
	    		String tmp_key = arKey.get(0);
	    		Bitmap bmp = (Bitmap) mMap.get(tmp_key);
	    		if( bmp != null )
	    			bmp.recycle();	
	    		
	    		arKey.remove(0);
				mMap.remove(tmp_key);
	    	}
	    	Runtime.getRuntime().gc();
	    	while( (MaxCacheSize/10*8) < android.os.Debug.getNativeHeapAllocatedSize()) {
	    		if( arKey.size() == 0 || mMap.size() == 0 ) {
	    			Log.e("LRUCache", "OOM _ REMOVE no Data");
	    			break;
	    		}
	    		String tmp_key = arKey.get(0);
	    		Bitmap bmp = (Bitmap) mMap.get(tmp_key);
	    		if( bmp != null )
	    			bmp.recycle();
	    		
	    		arKey.remove(0);
    			mMap.remove(tmp_key);
    			
	    	}
	    	remove_stat = false;
	    	return true;
	   	}
	    /**
	     * Works like remove_old, except that the first pass removes up to ten entries.
	     */
	    public boolean remove_old(double size) {
	    	Log.e("LRUCache", "OOM _ REMOVE Running");
	    	remove_stat = true;
	    	System.gc();
	    	double del_size = 0;
	    	for( int i=0; i < 10; ++i ) {
	    		if( arKey.size() == 0 || mMap.size() == 0 )
	    			continue;
	    		Log.e("LRUCache", "OOM _ REMOVE Success");
	    		String tmp_key = arKey.get(0);
	    		Bitmap bmp = (Bitmap) mMap.get(tmp_key);
	    		if( bmp != null ) {
	    			del_size += (bmp.getRowBytes() / 1024);
	    			bmp.recycle();
	    		}
	    		arKey.remove(0);
				mMap.remove(tmp_key);
	    	}
	    	Runtime.getRuntime().gc();
	    	while( (MaxCacheSize/10*8) <  android.os.Debug.getNativeHeapAllocatedSize()) {
	    		if( arKey.size() == 0 || mMap.size() == 0 ) {
	    			Log.e("LRUCache", "OOM _ REMOVE no Data");
	    			break;
	    		}
	    		String tmp_key = arKey.get(0);
	    		Bitmap bmp = (Bitmap) mMap.get(tmp_key);
	    		if( bmp != null ) {
	    			bmp.recycle();
	    		}
	    		arKey.remove(0);
    			mMap.remove(tmp_key);
    			
	    	}
	    	remove_stat = false;
	    	return true;
	   	}

		public int CacheSize() {
			return mMap.size();
		}
}
