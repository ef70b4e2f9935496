/*
 * Shows the stickers of one album in a three-column grid and reports the chosen sticker to a
 * ReplyFragmentListener. setAlbum must be called before the view is created, because initViews
 * reads the album name and refresh reads its prefix. Loading starts once the view exists. The
 * success callback stores the stickers and installs an adapter whose click handler hides this
 * fragment, then passes the sticker's name and bitmap to the listener.
 */
package com.lanvenix.UI.Fragments.MessageDetails;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;
import com.lanvenix.R;
import com.lanvenix.UI.Adapters.StickerAdapter;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.FileUtils;
import com.lanvenix.Utils.NavigationUtils;

import java.util.List;

public class StickersFragment extends BaseFragment {

    private RecyclerView gridView;
    private List<ISticker> items;

    private ImageButton backButton;
    private IStickerAlbum album;

    private ReplyFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stickers, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loading starts only after onCreateView has run, so gridView is assigned before the
        // callback sets its adapter.
        refresh();
    }

    public void setAlbum(IStickerAlbum album){
        this.album=album;
    }

    public void setListener(ReplyFragmentListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        showLoadingView("Loading ..");
        // Only success is handled. Each result replaces items and gets a new adapter, and the
        // adapter's click handler indexes items by position.
        DataManager.defaultManager().getStickers(getActivity(), album.getPrefix(), new CallBack<List<ISticker>>() {
            @Override
            public void onSuccess(List<ISticker> result) {
                hideLoadingView();
                items=result;
                gridView.setAdapter(initiateAdapter());
            }
        });
    }

    @NonNull
    private StickerAdapter initiateAdapter() {
        StickerAdapter adapter = new StickerAdapter(getActivity(),items);
        adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a sticker hides this fragment through hideFragment, while the back
                // button uses hideChildFragment.
                NavigationUtils.hideFragment(getActivity(),StickersFragment.this);
                ISticker sticker=items.get(position);
                // The bitmap is loaded through FileUtils for this sticker. listener must have been
                // set, or this call fails with a null pointer.
                listener.stickerWasSelected(sticker.getName(), FileUtils.getStickerBitmap(getActivity(), sticker));
            }
        });
        return adapter;
    }

    private void initViews(View rootView) {
        navigationView = (NavigationView) rootView.findViewById(R.id.navigation_view);
        navigationView.setTitle(album.getAlbumName());
        navigationView.setColor(getActivity().getResources().getColor(R.color.action_bar_color));
        navigationView.setMenuButtonVisibility(View.GONE);

        backButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.hideChildFragment(getActivity(),StickersFragment.this);
            }
        });

        gridView = (RecyclerView)rootView.findViewById(R.id.gridView);
        // This tells RecyclerView that adapter changes do not change the grid's own size, so it
        // can skip a relayout of the view itself.
        gridView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        gridView.setLayoutManager(layoutManager);
    }
}
