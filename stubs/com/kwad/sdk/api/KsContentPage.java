// Stand-in for the Kuaishou content SDK's KsContentPage: a short-video feed page. Its fragment shows one
// item at a time and goes to the next item on a tap (a swipe in the real feed); every fifth item is an
// ad. It tells the page listener when an item is entered, resumed, paused (also when the fragment
// pauses) and left, so watch time can be measured between resume and pause.
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class KsContentPage {
    private static final int MATERIAL_CONTENT = 1;
    private static final int MATERIAL_AD = 2;

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageResume(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageLeave(ContentItem item);
    }

    public static class ContentItem {
        public String id;
        public int position;
        public int materialType;
    }

    private final String idPrefix;
    private final PageFragment fragment = new PageFragment();
    private PageListener listener;
    private ContentItem current;
    private boolean playing;

    KsContentPage(String idPrefix) {
        this.idPrefix = idPrefix;
        fragment.page = this;
    }

    public void setPageListener(PageListener listener) { this.listener = listener; }

    public Fragment getFragment() { return fragment; }

    private ContentItem makeItem(int position) {
        ContentItem item = new ContentItem();
        item.position = position;
        item.materialType = position % 5 == 4 ? MATERIAL_AD : MATERIAL_CONTENT;
        item.id = idPrefix + "_" + position;
        return item;
    }

    private void resume() {
        if (playing) return;
        if (current == null) {
            current = makeItem(0);
            if (listener != null) listener.onPageEnter(current);
        }
        playing = true;
        if (listener != null) listener.onPageResume(current);
        fragment.show(current);
    }

    private void pause() {
        if (!playing) return;
        playing = false;
        if (listener != null) listener.onPagePause(current);
    }

    /** Leaves the current item and plays the next one. */
    private void next() {
        if (!playing) return;
        pause();
        if (listener != null) listener.onPageLeave(current);
        current = makeItem(current.position + 1);
        if (listener != null) listener.onPageEnter(current);
        resume();
    }

    /** The page's view: one item at a time; a tap moves on to the next. */
    public static class PageFragment extends Fragment {
        KsContentPage page;
        private TextView itemView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            itemView = new TextView(inflater.getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.WHITE);
            itemView.setBackgroundColor(Color.BLACK);
            itemView.setOnClickListener(v -> {
                if (page != null) page.next();
            });
            return itemView;
        }

        void show(ContentItem item) {
            if (itemView == null) return;
            itemView.setText((item.materialType == MATERIAL_AD ? "AD " : "") + item.id);
            itemView.setBackgroundColor(Color.HSVToColor(new float[]{(item.position * 47) % 360, 0.5f, 0.35f}));
        }

        @Override
        public void onResume() {
            super.onResume();
            if (page != null) page.resume();
        }

        @Override
        public void onPause() {
            if (page != null) page.pause();
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            itemView = null;
            super.onDestroyView();
        }
    }
}
