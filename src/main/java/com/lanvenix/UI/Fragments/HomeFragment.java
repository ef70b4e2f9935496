/*
 * Builds the home screen from the DataManager singleton: a horizontal feed list and a paged view
 * of posts. onCreateView registers an update listener, and onViewCreated then asks for a data
 * update. Each update notification replaces the feed items and reveals the feed list with an
 * animation while it is hidden. It then fetches all posts for the pager and hides the progress
 * bar. One shared HomeScreenFragmentListener handles item actions from both adapters and from the
 * feed modal. Its remove actions confirm in a dialog, change the data, and call updateData, so the
 * refresh comes back through the same notification.
 */
package com.lanvenix.UI.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Listeners.UpdateDataListener;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Activities.MessageActivity;
import com.lanvenix.UI.Adapters.FeedAdapter;
import com.lanvenix.UI.Adapters.PostAdapter;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.MediaUtils;
import com.lanvenix.Utils.NavigationUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class HomeFragment extends BaseFragment {

	private ProgressBar progressBar;
	private HListView feedListView;
	private FeedAdapter feedAdapter;
	protected ViewPager postViewPager;
	protected PostAdapter postAdapter;
	/**
	 * Holds the exact listener instance added in onCreateView, so onDestroyView can remove that
	 * same object from DataManager.
	 */
	private UpdateDataListener updateDataListener;

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
		navigationView.setListener(navigationViewListener);
		navigationView.setTitle(getMainActivity().getString(R.string.fragment_title_reply));
		progressBar = (ProgressBar) rootView.findViewById(R.id.loadingView);

		feedAdapter = new FeedAdapter(getActivity());
		// Both adapters share the single listener declared below, so a given item action reaches
		// the same handler from either view.
		feedAdapter.setListener(listener);

		postAdapter = new PostAdapter(getActivity());
		postAdapter.setListener(listener);

		feedListView = (HListView) rootView.findViewById(R.id.feedListView);
		feedListView.setHeaderDividersEnabled(true);
		feedListView.setFooterDividersEnabled(true);
		feedListView.setAdapter(feedAdapter);

		postViewPager = (ViewPager) rootView.findViewById(R.id.post_viewpager);
		// The true argument reverses the drawing order of pages, and RotateDownTransformer rotates
		// pages as they are swiped.
		postViewPager.setPageTransformer(true, new RotateDownTransformer());

		postViewPager.setAdapter(postAdapter);

		ImageButton feedButton = (ImageButton) rootView.findViewById(R.id.button_feed);
		feedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostFeedFragment postFeedFragment = new PostFeedFragment();
				// The feed modal gets the same listener, so actions taken there behave as they do
				// on the home screen.
				postFeedFragment.setListener(listener);

				NavigationUtils.showModalFragment(getActivity(), postFeedFragment, R.id.modal_container_view);
			}
		});

		ImageButton writePostButton = (ImageButton) rootView.findViewById(R.id.button_write_post);
		writePostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationUtils.showModalFragment(getActivity(), new WritePostFragment(), R.id.modal_container_view);
			}
		});

		// Stays visible until posts arrive; only the getAllPosts success callback hides it.
		progressBar.setVisibility(View.VISIBLE);

		// Registers the listener and stores it in the field in one expression, so the instance can
		// be removed later.
		DataManager.defaultManager().addUpdateDataListener(updateDataListener = new UpdateDataListener() {
			@Override public void dataUpdateNotification() {
				feedAdapter.replaceAll(DataManager.defaultManager().getFeedItems());

				// The animation plays only while the list is GONE. Later notifications just
				// replace the items without replaying it.
				if (feedListView.getVisibility() == View.GONE) {
					showFeedListViewAnimated();
				}

				// Posts are requested inside every feed notification, so the pager refreshes each
				// time the feed does.
				DataManager.defaultManager().getAllPosts(new CallBack<List<IPost>>() {
					@Override public void onSuccess(List<IPost> result) {
						postAdapter.replaceAll(result);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
		
		return rootView;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has registered the listener, so the notification this update
		// produces reaches this fragment.
		DataManager.defaultManager().updateData();
	}

	@Override public void onDestroyView() {
		// Unregistered before the views are torn down, so DataManager stops calling into adapters
		// and views of a destroyed layout.
		DataManager.defaultManager().removeUpdateDataListener(updateDataListener);
		super.onDestroyView();
	}

	private void showFeedListViewAnimated() {
		// Starts the bottom-up animation and makes the list visible in the same call, so the list
		// appears as it slides in.
		Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		feedListView.startAnimation(bottomUp);
		feedListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles item actions raised by FeedAdapter, PostAdapter and PostFeedFragment.
	 */
	private HomeScreenFragmentListener listener = new HomeScreenFragmentListener() {

		@Override public void onShowMessage(View view, int index) {
			MessageActivity.launch(getMainActivity(), view, index);
		}

		@Override public void onShowFacebookFriends() {
			getMainActivity().enableFacebookUsersSearch();
		}

		@Override public void onPlayVideo(String videoUrl) {
			startActivity(MediaUtils.playVideoIntent(videoUrl));
		}

		// Once the dialog is confirmed, removes the friend and then calls updateData, which
		// refreshes both the feed and the pager through the registered listener.
		@Override public void onRemoveFriend(final FeedItem feedItem) {
			showConfirmAlertDialog("Warning", "Are you sure you want to unfriend " + feedItem.getUser().getUserName() + "?", "Yes, unfriend", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					DataManager.defaultManager().removeFriend(feedItem.getUser(), new CallBack<List<IUser>>() {
						@Override public void onSuccess(List<IUser> result) {
							DataManager.defaultManager().updateData();
						}
					});
				}

			});
		}

		@Override public void onRemoveMessage(final FeedItem feedItem) {
			// Once confirmed, removes the message attached to this feed item and refreshes the
			// data the same way as removing a friend.
			showConfirmAlertDialog("Warning", "Are you sure you want to delete messages with " + " " +feedItem.getUser().getUserName() + "?", "Yes, delete", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					DataManager.defaultManager().removeMessage(feedItem.getMessage(), new CallBack<Boolean>() {
						@Override public void onSuccess(Boolean result) {
							DataManager.defaultManager().updateData();
						}
					});
				}
			});
		}
	};
	
	/**
	 * Callbacks the adapters and the feed modal invoke when the user acts on a feed item or post.
	 */
	public interface HomeScreenFragmentListener {
		void onShowFacebookFriends();
		void onShowMessage(View view, int index);
		void onPlayVideo(String videoUrl);
		void onRemoveFriend(FeedItem feedItem);
		void onRemoveMessage(FeedItem feedItem);
	}
}
