/*
 * Shows swipeable stacks of remote images grouped into five categories, and saves images to device
 * storage. initData fills the shared face_list1 and type fields for the category index held in
 * refresh. setCardCallback wires a new adapter and card-swipe touch helper over that list.
 * Pull-to-refresh advances refresh and, after a two-second delay, reloads the list and rebuilds
 * the cards. Each card's download button fetches the full image with Glide on a worker thread,
 * then goes through the runtime storage permission request before handing the file to ImgUtils;
 * separately, six buttons found in the host activity save the drawn content of six matching image
 * views as numbered JPEG files.
 */
package com.fendetra.badcat.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.fendetra.badcat.R;
import com.fendetra.badcat.listener.PermissionListener;
import com.fendetra.badcat.utils.ImgUtils;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.yuqirong.cardswipelayout.CardItemTouchHelperCallback;
import me.yuqirong.cardswipelayout.CardLayoutManager;
import me.yuqirong.cardswipelayout.OnSwipeListener;

public class SisterExpressionFragment extends Fragment {

    /**
     * Shared card data: the adapter reads it by position and the swipe callback receives the same
     * object. initData, getData and onSwipedClear clear and refill it in place, so the list object
     * itself is never replaced.
     */
    private List<String> face_list1 = new ArrayList<String>();
    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Current category index, 0 to 4; getData steps it forward and wraps it to 0 once it passes 4,
     * and initData picks the URL list by it. Example: at 4 a refresh raises it to 5, and the
     * delayed reload resets it to 0 before loading.
     */
    private int refresh = 0;

    /**
     * Label of the loaded category, shown on the top card's marquee; each case in initData
     * overwrites it.
     */
    private String type = "小情话";

    /**
     * Kept so setCardCallback can detach the previous touch helper before attaching a new one.
     */
    private ItemTouchHelper helper;

    /**
     * Runs the delayed refresh reload; created with no looper argument, so it posts to the thread
     * that constructed the fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sister_expression, container, false);
        // Data is filled before the views are wired, so the adapter built in initView already has
        // the first category's cards to count and bind.
        initData(refresh);
        initView(view);

        return view;
    }

    /**
     * Replaces the list contents with the fixed image URLs of the category at index refresh and
     * sets type to that category's label. List lengths differ per category, for example 13 URLs
     * for index 0. An index outside 0 to 4 matches no case, leaving the list empty and type as it
     * was.
     */
    private void initData(int refresh) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bq6);
        // Clearing first keeps repeated calls from stacking one category's URLs onto another's.
        face_list1.clear();
        switch (refresh) {
            case 0:
                type ="小情话";
                face_list1.add("http://wx1.sinaimg.cn/mw1024/0066LY0Xly1fofyos4cjxj307t08tdfy.jpg");
                face_list1.add("http://wx4.sinaimg.cn/mw1024/0066LY0Xly1fofyorsrxwj30b20b2mxd.jpg");
                face_list1.add("http://wx3.sinaimg.cn/mw1024/0066LY0Xly1fofyosd8doj30b20b23yq.jpg");
                face_list1.add("http://wx2.sinaimg.cn/mw1024/0066LY0Xly1fofyosqt9nj30k00k00tt.jpg");
                face_list1.add("http://wx2.sinaimg.cn/mw1024/0066LY0Xly1fo97zforngj30c80c8js9.jpg");
                face_list1.add("http://wx3.sinaimg.cn/mw1024/0066LY0Xly1fet74br371j30k00k0my6.jpg");
                face_list1.add("http://wx2.sinaimg.cn/mw1024/0066LY0Xly1fet74cfzz9j30k00k0wfv.jpg");
                face_list1.add("http://wx3.sinaimg.cn/mw1024/0066LY0Xly1fet74dcol7j30k00k0t9q.jpg");
                face_list1.add("http://wx3.sinaimg.cn/mw1024/0066LY0Xly1fet74dz0kyj30k00k0myd.jpg");
                face_list1.add("http://wx1.sinaimg.cn/mw1024/0066LY0Xly1fet74eerrnj30k00k0wfm.jpg");
                face_list1.add("http://wx4.sinaimg.cn/mw1024/0066LY0Xly1fet74ezpfjj30k00k0myh.jpg");
                face_list1.add("http://wx1.sinaimg.cn/mw1024/0066LY0Xly1fet74fe185j30k00k0q41.jpg");
                face_list1.add("http://wx2.sinaimg.cn/mw1024/0066LY0Xly1fet74gbujxj30k00k0gmm.jpg");
                break;
            case 1:
                type ="打招呼";
                face_list1.add("https://wx4.sinaimg.cn/mw1024/0066LY0Xly1fgysi5u7pyj30j60hu0th.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fe7c0itqtmj30k00k0jru.jpg");
                face_list1.add("https://wx2.sinaimg.cn/thumb180/dc87d86dly1fxi4athik3j20k00ri75r.jpg");
                face_list1.add("https://wx1.sinaimg.cn/thumb180/0070NjJ5ly1fxi4p1dk0uj303c035jr8.jpg");
                face_list1.add("https://wx4.sinaimg.cn/thumb180/006a3NIQly1fxi4by1oe2j307807et8n.jpg");
                face_list1.add("https://wx1.sinaimg.cn/thumb180/cf6abe52ly1fxi4bb7dnhj20qo0qogoh.jpg");
                face_list1.add("https://wx2.sinaimg.cn/thumb180/005Q2M9rgy1fxi4dwz8dtj30ih0dzjrz.jpg");
                face_list1.add("https://wx4.sinaimg.cn/thumb180/005SY0lUgy1fxi5bk97exj305z05zmx1.jpg");
                face_list1.add("https://wx2.sinaimg.cn/thumb180/72f8342bly1fxi534uvlej209q097jrz.jpg");
                face_list1.add("https://wx2.sinaimg.cn/thumb180/83571c12ly1fxi4bi3wq4j205i05iaa0.jpg");
                face_list1.add("https://wx3.sinaimg.cn/thumb180/0066m9fxgy1fxi4bjflh5j305205igll.jpg");
                face_list1.add("https://wx3.sinaimg.cn/thumb180/accd59c3gy1fxi4hcyp2cj209q09q74l.jpg");
                face_list1.add("https://wx1.sinaimg.cn/thumb180/c55ff239gy1fxi4k7b4p4j204t04mweh.jpg");
                face_list1.add("https://wx3.sinaimg.cn/thumb180/e77b5903ly1fxieql95mmj20f00f00tm.jpg");

                face_list1.add("https://wx3.sinaimg.cn/bmiddle/a525d893ly1fxi9gbnaulj206t08c0sx.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/005Lm41bly1fxiel8zxsfj30m80oedgy.jpg");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/00636Vwwly1fxi4lq0iypj305i049wee.jpg");

                face_list1.add("https://wx4.sinaimg.cn/mw1024/ca42efdcgy1fxttbhlsrij20g40cawez.jpg");
                break;
            case 2:
                type ="段子";
                face_list1.add("https://wx3.sinaimg.cn/mw1024/0066LY0Xly1fpttig7bd7j30500503yh.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fphuyoueqgj30j60j6q4a.jpg");
                face_list1.add("https://wx4.sinaimg.cn/mw1024/0066LY0Xly1fphuynm3q9j303602q744.jpg");
                face_list1.add("https://wx3.sinaimg.cn/mw1024/0066LY0Xly1fphuyoibs4j30b20bl0ta.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fofyq5mpy8j30c80bmdha.jpg");

                face_list1.add("https://wx1.sinaimg.cn/thumb180/979d2a64gy1fxi4rdxa0wj20c80c174g.jpg");
                face_list1.add("https://wx3.sinaimg.cn/thumb180/77580d7bgy1fxi4e9r8yoj205s059mx3.jpg");

                face_list1.add("https://wx4.sinaimg.cn/mw690/415f82b9ly1fxh3o312a3j205i05iq37.jpg");
                face_list1.add("https://wx2.sinaimg.cn/bmiddle/ad596b6dgy1fxh41kydb5j20e80e8q3y.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/6472711cgy1fxi1hyrdsgj20dc0dfgni.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/005Cb3CWly1fxh7a54ujdj304q04gmx4.jpg");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/005Jyu3Cly1fxh65y6w2cj30k00j4dh5.jpg");

                face_list1.add("https://wx2.sinaimg.cn/bmiddle/b8a8d7b3ly1fxh4g6q1llj20qe0pcmyz.jpg");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/006C9c9wly1fxtorfmk4mj30k00ipwfm.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/84ec5519gy1fxtyofasz1j20k00jzwg9.jpg");
                face_list1.add("https://wx4.sinaimg.cn/mw1024/989ad122gy1fxtqlia7exj20f30gkmya.jpg");
                face_list1.add("https://wx3.sinaimg.cn/bmiddle/006hO2VMgy1fxtpefzc10g305005idr5.gif");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/0061HZLOgy1fxtp46mu5ij30k00k0t92.jpg");

                face_list1.add("https://wx4.sinaimg.cn/bmiddle/ad807b33gy1fxrc0wheg5j209q0960su.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/ad807b33gy1fxrc1jvnbgj20dc0dfdgo.jpg");

                break;
            case 3:
                type ="求原谅";
                face_list1.add("https://wx3.sinaimg.cn/mw1024/0066LY0Xly1fjwnfuxdfej308c06vjre.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/0066LY0Xly1fjwnfvnx3gj308c06hmx6.jpg");
                face_list1.add("https://wx4.sinaimg.cn/mw1024/0066LY0Xly1fjwnfw5tkvj308c071dfv.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/0066LY0Xly1fjwnfwig2rj308c06tjrf.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/0066LY0Xly1fjwnfuhn2rj308c06aaa2.jpg");
                face_list1.add("https://wx3.sinaimg.cn/mw1024/0066LY0Xly1fjwnfwsomgj308c06kjrf.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fjwnfxb7y9j308c06nmx5.jpg");
                face_list1.add("https://wx3.sinaimg.cn/mw1024/0066LY0Xly1fjwnfxqxqrj308c06ft8n.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fjwnfy6g9oj308c06wmx9.jpg");
                face_list1.add("https://wx4.sinaimg.cn/mw1024/005OU8Engy1fxja6pyrvqj30go0gg756.jpg");

                face_list1.add("https://wx2.sinaimg.cn/bmiddle/005Lt4NLgy1fxh3qdfnxvj30j60j275b.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/741b9337gy1fxh92dcsaoj20k00k00tn.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/741b9337gy1fxh92dcsaoj20k00k00tn.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/d7082550ly1fxh3rm695mj20id0gcwi4.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/005OuKfEly1fxh7n75oycj30go0ggaam.jpg");
                break;
            case 4:
                type ="调戏";
                face_list1.add("https://wx4.sinaimg.cn/mw1024/0066LY0Xly1fd6av96vasj30go0gmjso.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/0066LY0Xly1fd6am60aaaj305i05hmx4.jpg");
                face_list1.add("https://wx4.sinaimg.cn/mw1024/0066LY0Xly1fmbve5fovhj30qo0qodjf.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/0066LY0Xly1fmbve81f7pj30i60i6wg1.jpg");

                face_list1.add("https://wx1.sinaimg.cn/bmiddle/7afcaa3dgy1fxlgmp7rypj206o06owek.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/006pGE0sly1fxh3wfd8lxj30hs0h4myb.jpg");
                face_list1.add("https://wx3.sinaimg.cn/bmiddle/005CKw6Pgy1fxh3qj0vxfj30d10csjug.jpg");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/0069YYf5gy1fxh3qtjunyj30k00hwab6.jpg");
                face_list1.add("https://wx3.sinaimg.cn/bmiddle/006Jg5yJgy1fxh3pcryprj308208iwem.jpg");
                face_list1.add("https://wx1.sinaimg.cn/bmiddle/a753c684gy1fxh47fcadgj20hi0gmdgx.jpg");
                face_list1.add("https://wx4.sinaimg.cn/bmiddle/0061wgroly1fxh3srknpjj308c08cwek.jpg");
                face_list1.add("https://wx2.sinaimg.cn/bmiddle/9dda6b4egy1fxh4mv01v3j206y06b0sv.jpg");
                face_list1.add("https://wx2.sinaimg.cn/bmiddle/005E20roly1fxh64z8h8ij304k05iweb.jpg");
                face_list1.add("https://wx3.sinaimg.cn/bmiddle/b0615075ly1fxhu92kvkpj209q076dge.jpg");

                face_list1.add("https://wx2.sinaimg.cn/mw1024/415f82b9ly1fxgrvnu146j205i04zjrb.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/415f82b9ly1fxrc4q4fbcj205i05ijrc.jpg");
                face_list1.add("https://wx1.sinaimg.cn/mw1024/006aPfhTly1fxs285x3fuj30j60irjua.jpg");
                face_list1.add("https://wx3.sinaimg.cn/mw1024/005GOSKagy1fxrc6m6v09j30go0j6wf6.jpg");
                face_list1.add("https://wx2.sinaimg.cn/mw1024/005tlBiDgy1fxs7qcyh9oj305i05fq2t.jpg");
                break;
        }
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; load-more at the bottom is turned off.
        refreshLayout.setEnableLoadmore(false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Passes the field itself, so the callback and adapter share the list that later reloads
        // mutate.
        setCardCallback(face_list1);

        refreshLayout.autoRefresh();
        // Each pull-down refresh moves to the next category through getData.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });

    }

    /**
     * Builds a fresh adapter and card-swipe machinery over the given list; called once at view
     * creation and again after every refresh reload. The parameter shadows the field, but both
     * callers pass the field, so the callback and the adapter work on one object.
     */
    private void setCardCallback(final List<String> face_list1) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new MyAdapter());
        // The callback receives both the adapter and the list, tying swipe handling to the same
        // data the adapter binds.
        CardItemTouchHelperCallback cardCallback = new CardItemTouchHelperCallback(recyclerView.getAdapter(), face_list1);
        cardCallback.setOnSwipedListener(new OnSwipeListener() {

            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                // Fades the dragged card with swipe distance: ratio 0 keeps alpha 1, ratio 0.5
                // gives 0.9, and a full ratio of 1 bottoms out at 0.8. abs makes swipes in either
                // direction fade alike.
                viewHolder.itemView.setAlpha(1 - Math.abs(ratio) * 0.2f);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, Object o, int direction) {
                // Restores full opacity, since the view may be reused for another card after the
                // swipe.
                viewHolder.itemView.setAlpha(1f);
            }

            @Override
            public void onSwipedClear() {
                // Reloads the same category: refresh is unchanged here, so initData refills the
                // list with the category just shown, and the notify redraws the stack.
                Toast.makeText(getActivity(), "刷新可以换数据哦", Toast.LENGTH_SHORT).show();
                face_list1.clear();
                initData(refresh);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        });
        // Detaching the old helper first keeps two touch helpers from handling swipes on the same
        // RecyclerView after a refresh rebuild.
        if (helper != null) {
            helper.attachToRecyclerView(null);
        }
        helper = new ItemTouchHelper(cardCallback);
        // The card layout manager is given the helper so card stacking and swipe handling work
        // together; the helper is attached to the RecyclerView only after the layout manager is
        // set.
        final CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, helper);
        recyclerView.setLayoutManager(cardLayoutManager);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Binds each URL in face_list1 to one card view; every call to setCardCallback creates a new
     * instance.
     */
    private class MyAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder viewHolder = ((MyViewHolder) holder);
            ImageView avatarImageView = viewHolder.avatarImageView;
            ImageView img_download = viewHolder.img_download;
            SimpleMarqueeView simpleMarquee = viewHolder.simpleMarquee;

            SimpleMF simpleMF = new SimpleMF(getContext());
            List<String> list = Arrays.asList("当前类型: " + type, "下拉切换类型哦~");
            // Only the card at position 0 gets the marquee showing the current type label and the
            // pull-to-switch hint; other positions leave their marquee untouched.
            if (position == 0){
                simpleMF.setData(list);
                simpleMarquee.setMarqueeFactory(simpleMF);
                simpleMarquee.startFlipping();
            }


            final String url = face_list1.get(position);
            // Disk caching is off for displayed cards, so the download button fetches the image
            // again separately rather than reading a stored copy; the placeholder shows until the
            // load finishes.
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(avatarImageView);

            // url is taken when the card is bound, so the click saves the image this card shows.
            img_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Glide's blocking get() must not run on the main thread, so each click
                    // downloads on a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = null;
                            try {
                                // Fetches the image at its original size and blocks until Glide
                                // returns the local file.
                                file = Glide.with(getContext())
                                        .load(url)
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .get();
                            } catch (ExecutionException e) {
                                // On failure the exception is only printed and file stays null; it
                                // is still passed on to the permission step.
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Runs on the worker thread; when both storage permissions are already
                            // held, the save in onGranted also runs on this thread.
                            RequestPermission(file, position);
                        }
                    }).start();
                    // This toast appears right after the thread starts, before the download or
                    // save has finished.
                    Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read live from the shared list, so clearing it changes the count the RecyclerView
            // sees on its next layout or notify.
            return face_list1.size();
        }

        /**
         * Holds the three child views of the item layout so binding does not search the view tree
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarImageView;
            ImageView img_download;
            SimpleMarqueeView simpleMarquee;

            MyViewHolder(View view) {
                super(view);
                avatarImageView = view.findViewById(R.id.iv_avatar);
                img_download = view.findViewById(R.id.img_download);
                simpleMarquee = view.findViewById(R.id.simpleMarquee);
            }
        }
    }


    /**
     * Advances to the next category and schedules the reload. The list is emptied at once, but
     * refilling, rebuilding the cards and notifying the adapter wait 2000 ms, at which point the
     * refresh animation is finished.
     */
    private void getData() {

        face_list1.clear();

        // Incremented here but wrapped inside the delayed runnable, so during the two-second wait
        // refresh can hold 5.
        refresh = refresh + 1;
        refreshLayout.setEnableRefresh(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                // Wraps back to the first category after index 4, giving the cycle 0, 1, 2, 3, 4,
                // 0.
                if (refresh > 4) {
                    refresh = 0;
                }

                initData(refresh);
                // Rebuilds the adapter and touch helper so the new list starts as a full stack.
                setCardCallback(face_list1);

                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 2000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending delayed reload, which would otherwise touch the refresh layout and
        // RecyclerView after this view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    /**
     * Checked in onRequestPermissionsResult to pick out this fragment's storage request.
     */
    private static final int PERMISSION_REQUESTCODE = 100;// 权限请求码
    /**
     * Holds only the most recent listener; a result delivered later goes to whichever request set
     * it last.
     */
    private PermissionListener mListener;


    /**
     * Asks for storage write and read access, then hands the downloaded file to
     * ImgUtils.updateToSystemAlbum once both are granted. Each denied permission gets its own
     * toast.
     */
    private void RequestPermission(final File file, final int position) {

        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        requestRunPermisssion(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                ImgUtils.updateToSystemAlbum(getContext(), file);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                for (String permission : deniedPermission) {
                    Toast.makeText(getActivity(), "允许权限后,才可保存哟" + permission, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 权限请求
     *
     * @param permissions 请求的权限组
     * @param listener    权限请求结果回调接口
     */
    public void requestRunPermisssion(String[] permissions, PermissionListener listener) {
        // Stored before checking so onRequestPermissionsResult can reach it when the system
        // answers later.
        mListener = listener;

        // 将需要申请的授权放入该集合内
        List<String> permissionList = new ArrayList<>();
        // Only permissions not yet granted are requested; for example, if write is granted and
        // read is not, only read is asked for.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // With nothing left to request, onGranted runs at once on the calling thread and no dialog
        // is shown.
        if (!permissionList.isEmpty()) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUESTCODE);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or an empty result array as when the request is
        // interrupted, call neither callback.
        if ((requestCode == PERMISSION_REQUESTCODE) && (grantResults.length > 0)) {

            List<String> deniedPermission = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its result.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permission);
                }
            }
            // Success requires every requested permission; a single denial sends the whole denied
            // list to onDenied instead.
            if (deniedPermission.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(deniedPermission);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs once the host activity has its views, which is why the six buttons and images are
        // looked up through getActivity rather than the fragment's own view.
        super.onActivityCreated(savedInstanceState);

        final Button but1 = getActivity().findViewById(R.id.but1);
        final Button but2 = getActivity().findViewById(R.id.but2);
        final Button but3 = getActivity().findViewById(R.id.but3);
        final Button but4 = getActivity().findViewById(R.id.but4);
        final Button but5 = getActivity().findViewById(R.id.but5);
        final Button but6 = getActivity().findViewById(R.id.but6);

        final ImageView img1 = getActivity().findViewById(R.id.img1);
        final ImageView img2 = getActivity().findViewById(R.id.img2);
        final ImageView img3 = getActivity().findViewById(R.id.img3);
        final ImageView img4 = getActivity().findViewById(R.id.img4);
        final ImageView img5 = getActivity().findViewById(R.id.img5);
        final ImageView img6 = getActivity().findViewById(R.id.img6);


        //设置监听
        //获取当前imageView内容
        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildDrawingCache(true) builds the auto-scaled cache and buildDrawingCache() the
                // unscaled one; getDrawingCache() with no argument reads the unscaled cache, so
                // the second call is the one that feeds the bitmap.
                img1.buildDrawingCache(true);
                img1.buildDrawingCache();
                final Bitmap bitmap = img1.getDrawingCache();
                // The JPEG compress and file write run off the main thread; the toast below shows
                // before they finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 1 names the file 1.jpg, so each button overwrites its own file on
                        // every click.
                        saveBitmapFile(bitmap, 1);
                        // Turns off the cache this click built.
                        img1.setDrawingCacheEnabled(false);
                    }
                }).start();

                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow as the first button, for img2, saved as 2.jpg.
        but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img2.buildDrawingCache(true);
                img2.buildDrawingCache();
                final Bitmap bitmap = img2.getDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapFile(bitmap, 2);
                        img2.setDrawingCacheEnabled(false);
                    }
                }).start();
                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow for img3, saved as 3.jpg.
        but3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img3.buildDrawingCache(true);
                img3.buildDrawingCache();
                final Bitmap bitmap = img3.getDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapFile(bitmap, 3);
                        img3.setDrawingCacheEnabled(false);
                    }
                }).start();
                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow for img4, saved as 4.jpg.
        but4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img4.buildDrawingCache(true);
                img4.buildDrawingCache();
                final Bitmap bitmap = img4.getDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapFile(bitmap, 4);
                        img4.setDrawingCacheEnabled(false);
                    }
                }).start();
                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow for img5, saved as 5.jpg.
        but5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img5.buildDrawingCache(true);
                img5.buildDrawingCache();
                final Bitmap bitmap = img5.getDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapFile(bitmap, 5);
                        img5.setDrawingCacheEnabled(false);
                    }
                }).start();
                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

        // Same flow for img6, saved as 6.jpg.
        but6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img6.buildDrawingCache(true);
                img6.buildDrawingCache();
                final Bitmap bitmap = img6.getDrawingCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmapFile(bitmap, 6);
                        img6.setDrawingCacheEnabled(false);
                    }
                }).start();
                Toast.makeText(getContext(), "保存到相册", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //保存文件到指定路径
    public void saveBitmapFile(Bitmap bitmap, int i) {
        // Saves the bitmap as a JPEG at quality 100 into a fixed directory, naming the file by i;
        // for example i = 3 writes 3.jpg there.
        File file = new File("/sdcard/1delete/");
        if (!file.exists()) {
            // mkdir creates only the last directory level and its result is not checked; if
            // creation fails, opening the stream below throws and is caught.
            file.mkdir();
        }
        File myCaptureFile = new File("/sdcard/1delete/" + i + ".jpg");
        // try-with-resources closes the stream, and with it the file, even when compress or flush
        // throws.
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile))) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            // Write errors are printed and swallowed, so callers get no signal that saving failed.
            e.printStackTrace();
        }
    }
}
