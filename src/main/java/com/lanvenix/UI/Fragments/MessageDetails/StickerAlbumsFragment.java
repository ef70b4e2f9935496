/*
 * Shows the list of sticker albums and decides, for each tapped album, whether to open it, ask to
 * download it, or offer both. refresh fetches the albums from DataManager and, in its success
 * callback, stores them in items and builds a new adapter from the same list, so list positions
 * and items indices match. A tap compares the downloaded image count from stickerInfoProvider with
 * the album's sticker total to choose the branch. loadStickers downloads an album by its prefix
 * and redraws the list on progress and on success. Both listeners should be set before the view is
 * created, because initViews reads onCloseFragmentListener then.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;
import com.lanvenix.R;
import com.lanvenix.UI.Adapters.StickerAlbumAdapter;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.NavigationUtils;

import java.util.List;

public class StickerAlbumsFragment extends BaseFragment {
    public interface StickerInfoProvider {
        int getDownloadedAlbumImagesCount(IStickerAlbum album);
    }

    private ListView listView;
    private List<IStickerAlbum> items;

    private ImageButton cancelButton;
    private ImageButton refreshButton;

    private ReplyFragmentListener listener;
    private View.OnClickListener onCloseFragmentListener;
    private StickerAlbumAdapter adapter;
    /**
     * Counts come from DataManager for the current activity. The same provider is handed to the
     * adapter and used by the click handler, so rows and tap decisions read the same count.
     */
    private StickerInfoProvider stickerInfoProvider = new StickerInfoProvider() {
        @Override
        public int getDownloadedAlbumImagesCount(IStickerAlbum stickerAlbum) {
            return DataManager.defaultManager().getStickerAlbumImagesCount(getActivity(),stickerAlbum);
        }
    };

    public void setListener(ReplyFragmentListener listener){
        this.listener=listener;
    }

    public void setOnCloseFragmentListener(View.OnClickListener onCloseFragmentListener) {
        this.onCloseFragmentListener = onCloseFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_albums, container, false);
        initViews(rootView);
        refresh();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause asks DataManager to cancel sticker loading, including a download started by
        // loadStickers.
        DataManager.defaultManager().cancelStickerLoading();
    }

    private void refresh() {
        showLoadingView("Loading ..");
        // Only onSuccess is overridden. Each success replaces items and builds a fresh adapter
        // rather than updating the old one.
        DataManager.defaultManager().getStickerAlbums(new CallBack<List<IStickerAlbum>>() {

            @Override
            public void onSuccess(List<IStickerAlbum> result) {
                items=result;
                adapter=new StickerAlbumAdapter(getActivity(),items, stickerInfoProvider);
                listView.setAdapter(adapter);
                hideLoadingView();
            }
        });
    }

    private void initViews(View rootView) {
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        navigationView.setTitle(getActivity().getString(R.string.fragment_title_stickers));
        navigationView.setColor(getActivity().getResources().getColor(R.color.action_bar_color));
        navigationView.setMenuButtonVisibility(View.GONE);

        cancelButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        // The listener is passed as the field holds it right now. A later
        // setOnCloseFragmentListener call does not reach this button.
        cancelButton.setOnClickListener(onCloseFragmentListener);

        refreshButton=(ImageButton)rootView.findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final IStickerAlbum stickerAlbum=items.get(position);
                int imagesCount=stickerInfoProvider.getDownloadedAlbumImagesCount(stickerAlbum);
                // The order of checks matters. With 12 stickers, 12 downloaded opens the album, 0
                // asks to download, and 5 offers "Download" or "Not now". An album reporting 0
                // stickers with 0 downloaded takes the first branch and opens, because equality is
                // tested before zero.
                if(imagesCount==stickerAlbum.getNumberOfStickers()){
                    openStickersFragment(stickerAlbum);
                } else if(imagesCount==0){
                    showConfirmAlertDialog("Download","Do you want to download "+stickerAlbum.getAlbumName()+" stickers?","Download", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadStickers(position);
                        }
                    });
                } else {
                    showAlertDialog("Download", "Do you want to download all stickers for " + stickerAlbum.getAlbumName(), "Download", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadStickers(position);
                        }
                    }, "Not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStickersFragment(stickerAlbum);
                        }
                    });
                }
            }
        });
    }

    /**
     * StickersFragment reads the album in its view setup and load, and calls the listener when a
     * sticker is picked, so both are set before it is shown.
     */
    private void openStickersFragment(IStickerAlbum stickerAlbum) {
        StickersFragment fragment=new StickersFragment();
        fragment.setAlbum(stickerAlbum);
        fragment.setListener(listener);

        NavigationUtils.showChildFragment(getActivity(),fragment,R.id.container_view);
    }


    /**
     * position indexes items for both the loading message and the prefix. items must not be
     * replaced between the tap and this call.
     */
    private void loadStickers(final int position){
        showLoadingView("Downloading " + items.get(position).getAlbumName());
        DataManager.defaultManager().getAndLoadStickers(getActivity(), getAlbumPrefix(position),
                new CallBack<List<ISticker>>(){

                    @Override
                    public void onSuccess(List<ISticker> result) {
                        hideLoadingView();
                        // Redraws the rows so the downloaded album's row can show its new count.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(com.lanvenix.Logic.Entities.Error error) {
                        // A failure only removes the loading view. Nothing is shown to the user,
                        // and the list is not redrawn.
                        hideLoadingView();
                    }

                    @Override
                    public void onProgress(int progress) {
                        setLoadingViewProgress(progress);
                        // Redraws on each progress step as well, so partial downloads can appear
                        // in the list while loading runs.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * The prefix is the key DataManager uses to fetch and download this album's stickers.
     */
    private String getAlbumPrefix(int position) {
        return items.get(position).getPrefix();
    }
}
