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
import com.jalravex.tuner.ui.store.FeaturedVideoStore;
import com.jalravex.tuner.ui.widget.VideosListView;
import com.jalravex.tuner.util.NetworkUtils;

import java.util.ArrayList;

public class FeaturedVideosFragment extends Fragment implements View.OnClickListener {
	
	private VideoFragment videoFragment;
	private ArrayList<Video> featuredVideos;
	private NetworkUtils network;
	private VideosListView listView;
	/**
	 * Static, so the value is shared by every instance of this fragment.
	 */
	private static int selectedVideoPosition = 0;
	
	
	@Override   
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Connectivity is checked only once, when the fragment is created.
	    network = new NetworkUtils(getActivity().getBaseContext());
	    
	    // Is there internet ?
	    if(network.isOnline()){
	    	GetVideosTask gvt = new GetVideosTask();
	    	gvt.execute("PL973399A72F2DDA68");
	    	Toast.makeText(getActivity(), "Loading Featured Videos, please wait...", Toast.LENGTH_SHORT).show();
	    }else{
	    	Toast.makeText(getActivity(), "No Internet Connection, please connect and try again.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Removes the player fragment found in the layout so it does not stay in the manager after
		// this view is gone. When the activity itself goes, as on a rotation after its state was
		// saved, the manager ends the player along with this fragment.
		videoFragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.featuredVideo_player);
		// remove the video fragment
		if (videoFragment!= null && isRemoving()){
			getFragmentManager().beginTransaction().remove(videoFragment).commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    
			View v = inflater.inflate(R.layout.featured_videos_fragment, container, false);
			
			Button featuredVideosSwitchBtn = (Button) v.findViewById(R.id.featuredVideosSwitch);
			featuredVideosSwitchBtn.setOnClickListener(this);
			
			Button newestVideosSwitchBtn = (Button) v.findViewById(R.id.newestVideosSwitch);
			newestVideosSwitchBtn.setOnClickListener(this);
			
			listView = (VideosListView) v.findViewById(R.id.videosListView);
			
			// loadVideo depends on this lookup having found the player; it is repeated each time
			// the view is created.
			videoFragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.featuredVideo_player);
			
			//set the on click listener to also change to the clicked video
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		            	listView.setSelection(position);
		            	
		            	// assign the selected position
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
	@Override
	public void onClick(View v) {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		
		//check which button was pressed, and start the next fragment
		switch(v.getId()){
		
		case R.id.featuredVideosSwitch:
			// Re-selecting this tab creates a fresh instance, whose onCreate fetches the list
			// again. The old player goes first, so the new layout can add its own.
			fragmentManager.beginTransaction().remove(videoFragment).replace(R.id.content_frame, new FeaturedVideosFragment()).commit();
			fragmentManager.executePendingTransactions();
			break;
		case R.id.newestVideosSwitch:
			fragmentManager.beginTransaction().replace(R.id.content_frame, new NewestVideosFragment()).commit();
			fragmentManager.executePendingTransactions();
			break;
		}
	}
	
	private void populateListWithVideos(ArrayList<Video> fv){
    	//populate the list with videos
    	try{
    		// Any error is swallowed, for example an empty list making loadVideo(0) throw or a
    		// null player, and the list keeps its previous state.
    		listView.setVideos(fv);
    		loadVideo(0);
    		
    	}catch(Throwable e){
    		
    	}
    }

    
	private void loadVideo(int selectedVideo){
		// Requires the fetch to have filled featuredVideos and the position to be in range;
		// otherwise this throws.
		videoFragment.setVideoId(featuredVideos.get(selectedVideo).getYoutubeID());	
	}
    

	private class GetVideosTask extends AsyncTask<String, Void, Message> {
		// Taken when the task is made, as the fragment may have left its activity before the fetch.
		private final Context context = getActivity().getBaseContext();

	    @Override
	    // Fetches the videos, run in the task thread
	    protected Message doInBackground(String... playlistIds) {
	    	// The Message is only a completion token and carries no data.
	    	Message msg = Message.obtain();
	    	// Written on the background thread and read in onPostExecute on the UI thread.
	    	// AsyncTask runs onPostExecute after doInBackground returns.
	    	featuredVideos = FeaturedVideoStore.get(context).getVideos();
	    	
	        return msg;
	    }
	    @Override
	    protected void onPreExecute(){
	    }
	    // Load the Video Model object into the UI
	    protected void onPostExecute(Message msg) {
	    	populateListWithVideos(featuredVideos);
	    }
	}   
}
