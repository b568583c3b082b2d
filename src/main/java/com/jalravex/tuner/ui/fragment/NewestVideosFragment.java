package com.jalravex.tuner.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.jalravex.tuner.R;
import com.jalravex.tuner.domain.Video;
import com.jalravex.tuner.ui.store.NewestVideoStore;
import com.jalravex.tuner.ui.widget.VideosListView;
import com.jalravex.tuner.util.NetworkUtils;

import java.util.ArrayList;

/**
 * Lists the newest videos and plays the chosen one in the player fragment that sits in this
 * layout.
 */
public class NewestVideosFragment extends Fragment implements View.OnClickListener {
	
	private NetworkUtils network;
	private VideosListView listView;
	private ArrayList <Video> newestVideos;
	private VideoFragment videoFragment;
	/**
	 * Static, so the last selected position is shared by every instance and outlives a recreated
	 * fragment.
	 */
	private static int selectedVideoPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		network = new NetworkUtils(getActivity().getBaseContext()); //pass this activities context
		
		// The load task runs only when online. Otherwise the list stays empty and no video loads.
		if(network.isOnline()){
			GetVideosTask gvt = new GetVideosTask();
    		gvt.execute("PL973399A72F2DDA68"); //this is the newest videos playlist
    		Toast.makeText(getActivity(), "Loading Newest Videos, please wait...", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "No Internet Connection, please connect and try again.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the player fragment along with the view, so the fragment manager holds no player
		// once this view is gone. When the activity itself goes, as on a rotation after its state
		// was saved, the manager ends the player along with this fragment.
		videoFragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.newestVideo_player);
		if (videoFragment != null && isRemoving()) {
			getFragmentManager().beginTransaction().remove(videoFragment).commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		//inflate the layout for this fragment:
		
		View v = inflater.inflate(R.layout.newest_videos_fragment, parent, false);
		listView = (VideosListView) v.findViewById(R.id.videosListView);
		
		//set onclick listeners for the buttons:
		Button featuredVideosSwitchBtn = (Button) v.findViewById(R.id.featuredVideosSwitch);
		featuredVideosSwitchBtn.setOnClickListener(this);
		Button newestVideosSwitchBtn = (Button) v.findViewById(R.id.newestVideosSwitch);
		newestVideosSwitchBtn.setOnClickListener(this);
		
		listView = (VideosListView) v.findViewById(R.id.videosListView);
		videoFragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.newestVideo_player);
		
		//set an on click listener for each item clicked in the list
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//set appearance of list view:
				listView.setSelection(position);
				//need to remember which item was last selected:
				selectedVideoPosition = position;
				loadVideo(position);			
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	public void onClick(View v) {
		FragmentManager fragmentManager;
		switch(v.getId()){
			case R.id.newestVideosSwitch:
				fragmentManager = getActivity().getSupportFragmentManager();
				// Replacing with a fresh instance reloads the list. executePendingTransactions
				// applies the swap before returning. The old player goes first, so the new layout
				// can add its own.
				fragmentManager.beginTransaction().remove(videoFragment).replace(R.id.content_frame, new NewestVideosFragment()).commit();
				fragmentManager.executePendingTransactions();
				break;
			case R.id.featuredVideosSwitch:
				fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, new FeaturedVideosFragment()).commit();
				fragmentManager.executePendingTransactions();
				break;
			}	
	}
	
	/**
	 * Any failure here is swallowed. With an empty list loadVideo(0) throws, and the list just
	 * shows nothing playing.
	 */
	private void populateListWithVideos(ArrayList<Video> fv){		
		try{
		//set array adapter:
		listView.setVideos(fv);
		
		//load first video:
		loadVideo(0);
		}catch(Throwable e){
			
		}
	}
	
	/**
	 * Requires newestVideos to contain the index and videoFragment to have been found in
	 * onCreateView.
	 */
	private void loadVideo(int selectedVideo){
		videoFragment.setVideoId(newestVideos.get(selectedVideo).getYoutubeID());
	}
	
	
	private class GetVideosTask extends AsyncTask<String , Void , Message> {  
		// Taken when the task is made, as the fragment may have left its activity before the fetch.
		private final Context context = getActivity().getBaseContext();

    	@Override
    	protected void onPreExecute() {  
    	}  
    	
    	@Override
    	protected Message doInBackground(String... playlistIds) {  
    		Message msg = Message.obtain();   		
    		// Runs off the UI thread. The field is used only after onPostExecute runs on the UI
    		// thread.
    		newestVideos = NewestVideoStore.get(context).getVideos();    		
    		return msg;
    	}  
    	
    	@Override
    	protected void onPostExecute(Message msg) {  
    		populateListWithVideos(newestVideos);
    	}
	}
}
