/*
 * Builds the file-picker rows for one directory. The constructor fills a list of OrListElement
 * from the directory listing, and BaseAdapter serves them to a list view as OrItemView rows,
 * reusing recycled rows.
 */
package com.zaltabex.dmlib.pickFile;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickFileListAdapter extends BaseAdapter {
	
		private Context context;
		private static final String TAG="PickFileListAdapter";
		private List<OrListElement> orListElements=new ArrayList<OrListElement>();
		
		public PickFileListAdapter(Context contextParam,File dir,String type) {
			
			 context = contextParam;	 
			 fillFromDir(dir,type);			 
		}
		
		private int fillFromDir(File rootDir,String type) {
			int ret =0;		
			
			OrListElement orListElement;
			orListElements.clear();
			String[] list = rootDir.list();
			Log.v(TAG,"fillFromDir:"+rootDir.getAbsolutePath());
			// An empty or unreadable directory yields no rows at all, not even the '..' entry, and
			// the method returns 0.
			if (list != null && list.length>0)  {
				// first element=..
				orListElement=new OrListElement("..", PickFileUtils.getUpDir(rootDir), rootDir);
				orListElements.add(orListElement);  
				//parse remaining elements
				for (int i =0; i< list.length;i++){	
					File element=new File(rootDir.getAbsolutePath()+"/"+list[i]);
					// type is matched anywhere in the name, and directories always pass; with type
					// '.song.xml', both 'a.song.xml' and any subfolder are kept.
					if (element.getName().contains(type)|| element.isDirectory()) {
						orListElement=new OrListElement(element.getName(),element.getAbsolutePath(),element);
						orListElements.add(orListElement);
					}
				}
				Log.v(TAG,"fillFromDir  nb:"+orListElements.size());
				ret=orListElements.size();
			}
			return ret;
		}	
		public int getCount() {return orListElements.size();}

		public Object getItem(int position) {return orListElements.get(position);}

		public long getItemId(int position) {return position;	}

		public View getView(int position, View cellView, ViewGroup parent) {
		    OrItemView itemView;
		    if (cellView == null) {      	     
		    	itemView=new OrItemView(context, orListElements.get(position));
		    }
		    else {
		    	itemView=(OrItemView)cellView;
		    	itemView.setOrListElement(orListElements.get(position));		      
		    }		
		    return itemView;		
	    }
		public List<OrListElement> getOrListElements() {
			return orListElements;
		}		
}
