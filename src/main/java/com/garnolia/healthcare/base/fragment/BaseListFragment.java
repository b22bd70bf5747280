/*
 * Base fragment for a record list backed by a RecyclerView. The rows come from the arguments
 * written by initArgs or from createData, which LoadDataTask calls off the main thread for the
 * current day ending at 23:59:59 and then hands to the adapter. A swiped row first becomes pending
 * and is tracked in mDeletedItem until the user taps delete or undo. When the swipe listener
 * reports a dismiss, deleteItemFromDB runs, the server is asked to delete the entry, and the row
 * is removed. Items still pending when the fragment is being removed go to deleteItemFromDB in
 * onPause.
 */
package com.garnolia.healthcare.base.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.adapter.RecordAdapterBase;
import com.garnolia.healthcare.base.callback.ActionMenuClickListener;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.views.swipe.OnItemClickListener;
import com.garnolia.healthcare.views.swipe.RecyclerItemClickDetector;
import com.garnolia.healthcare.views.swipe.SwipeDismissTouchListener;
import com.garnolia.healthcare.views.scroll.RecyclerViewWrapper;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseListFragment<E extends DtoData> extends BaseFragment
    implements ItemViewHolder.ItemClickListener, ActionMenuClickListener,
    SwipeDismissTouchListener.DismissCallback<RecyclerViewWrapper> {

  private static final String TAG = "j";
  /**
   * Argument keys shared by initArgs, which writes them, and onCreateView, which reads them back.
   */
  protected static final String LOG_DATA = "log_data";
  protected static final String ENABLE_FAB = "enable_fab";
  /**
   * Set in onAttach only when the host implements FabController and cleared in onDetach, so every
   * use checks it for null.
   */
  protected FabController mNavigateListener = null;
  protected boolean isEnableFab = true;

  protected Utils.ViewState mState = Utils.ViewState.DAILY;

  protected RecyclerView mList = null;
  protected RecordAdapterBase<E> mAdapter = null;
  /**
   * Null until the arguments supply a list or LoadDataTask finishes; after that it is the same
   * list the adapter shows.
   */
  protected ArrayList<E> mData = null;

  private SwipeDismissTouchListener<RecyclerViewWrapper> SwipeToDismissTouchListener;
  private RecyclerItemClickDetector swipeableItemClickListener;
  protected boolean isEnableSwipeDelete = true;
  /**
   * Items swiped into the pending state that are neither dismissed nor undone yet; onPause deletes
   * whatever remains when the fragment is removed.
   */
  private ArrayList<E> mDeletedItem = new ArrayList<>();

  public BaseListFragment() {
  }

  abstract protected RecordAdapterBase<E> getLogAdapter(FragmentActivity context);

  abstract protected void changeGroup(GroupArray groups);

  abstract protected ArrayList<FloatingActionButton> getActions(View fragmentView);

  abstract protected ArrayList<E> createData(Calendar c, Integer pos);

  public boolean needFab() {return true;}

  public boolean showAtFirst() {return true;}

  /**
   * Must run before the fragment is added, as setArguments requires; the list is stored as a
   * Serializable under LOG_DATA.
   */
  public void initArgs(ArrayList<E> yourTypedArray, boolean isFab) {
    Bundle args = new Bundle();
    args.putSerializable(LOG_DATA, yourTypedArray);
    args.putBoolean(ENABLE_FAB, isFab);
    setArguments(args);
  }

  protected abstract int getLayoutResource();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps onCreateOptionsMenu from being called unless a subclass turns the options menu back
    // on.
    setHasOptionsMenu(false);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    if (getArguments() != null) {
      // Unchecked cast of whatever initArgs stored; a missing key leaves mData null, and a missing
      // ENABLE_FAB key reads as false.
      mData = (ArrayList<E>) getArguments().getSerializable(LOG_DATA);
      isEnableFab = getArguments().getBoolean(ENABLE_FAB);
    }

    // Without supplied data a background load starts here; onViewCreated starts another load
    // regardless.
    if (mData == null) {
      new LoadDataTask().execute();
    }

    int layoutResource = getLayoutResource();

    final View parent = inflater.inflate(layoutResource, container, false);

    if (isEnableFab) {
      // FAB actions are built only if the host exposes a FAB; getActions receives the freshly
      // inflated view.
      if (mNavigateListener != null && mNavigateListener.getFab() != null) {
        ArrayList<FloatingActionButton> fabs = getActions(parent);
        mNavigateListener.setFabs(fabs);
      }
    }

    // The layout from getLayoutResource must contain a RecyclerView with id log_list, or the calls
    // below throw a NullPointerException.
    mList = (RecyclerView) parent.findViewById(R.id.log_list);
    mList.setNestedScrollingEnabled(false);
    mAdapter = getLogAdapter(getActivity());

    mList.setAdapter(mAdapter);
    mList.setItemAnimator(new DefaultItemAnimator());
    mList.setLayoutManager(new LinearLayoutManager(getActivity()));

    // setSwipeDelete returns early when swiping is off, so the flag is applied afterwards to
    // enable or disable any listener it made.
    setSwipeDelete();
    setEnableSwipeToDelete(isEnableSwipeDelete);

    return parent;
  }

  @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (mNavigateListener != null) {
      mNavigateListener.setDrawerEnabled(false);
      mNavigateListener.setHomeVisible(false);
    }

    // Reloads through LoadDataTask, so rows passed in the arguments are replaced by createData's
    // result once the load finishes.
    notifyDataSetChanged();
  }

  /**
   * Inflates the interval menu.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.interval_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Pending deletions are written through deleteItemFromDB only when the fragment is leaving for
    // good, not on every pause.
    if (isRemoving()){
      for(E item : mDeletedItem){
        deleteItemFromDB(item);
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof FabController) {
      mNavigateListener = (FabController) context;
    }
  }

  @Override
  public void onDetach() {
    mNavigateListener = null;
    super.onDetach();
  }

  @Override
  public boolean onActionMenuClick(final View view) {
    final int id = view.getId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.fab_action_graph) {
      // The graph action leaves the list by handing off to the activity's back handling.
      getActivity().onBackPressed();
      return true;
    }
    return false;
  }

  @Override
  public void onClick(final ItemViewHolder item) {
  }

  @Override
  public void notifyDataSetChanged() {
    // Each call starts a new task and nothing cancels an earlier one, so whichever finishes last
    // sets the data.
    new LoadDataTask().execute();
  }

  public ArrayList<E> getData() {
    return mData;
  }

  public class LoadDataTask extends AsyncTask<Object, Void, ArrayList<E>> {

    public LoadDataTask() {
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected ArrayList<E> doInBackground(final Object... params) {
      return loadData(params);
    }

    protected ArrayList<E> loadData(final Object... params) {
      try {
        // Delays the load by 200 ms on the background thread before the data is built.
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // HOUR 11 with AM_PM PM gives hour-of-day 23, so a call at 09:15 yields 23:59:59 of that
      // same day; milliseconds keep their current value.
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR, 11);
      c.set(Calendar.AM_PM, Calendar.PM);
      c.set(Calendar.MINUTE, 59);
      c.set(Calendar.SECOND, 59);

      // The -1 is passed through to createData unchanged.
      return createData(c, -1);
    }

    @Override
    protected void onPostExecute(final ArrayList<E> data) {
      showData(data);
    }

    protected void showData(final ArrayList<E> result) {
      super.onPostExecute(result);

      mData = result;
      // The adapter is updated even when the view is gone, because getView is checked only after
      // this.
      mAdapter.setItems(mData);
      mAdapter.notifyDataSetChanged();

      // Once the view is destroyed there is no empty-list view to toggle.
      if (getView() == null) return;

      View emptyList = getView().findViewById(R.id.empty_list);
      if (emptyList == null) return;
      // Null or empty results hide the list and show empty_list; the views are swapped only when
      // the list is not already in the target state, so both flip together.
      if (result == null || result.size() == 0) {
        if (mList.getVisibility() != View.GONE) {
          mList.setVisibility(View.GONE);
          emptyList.setVisibility(View.VISIBLE);
        }
      } else {
        if (mList.getVisibility() != View.VISIBLE) {
          mList.setVisibility(View.VISIBLE);
          emptyList.setVisibility(View.GONE);
        }
      }
    }
  }

  ;

  protected final void setEnableSwipeToDelete(boolean b) {
    // Stores the flag for later setSwipeDelete calls and applies it at once to any existing
    // listener.
    isEnableSwipeDelete = b;
    if (SwipeToDismissTouchListener != null) SwipeToDismissTouchListener.setSwipeEnabled(b);
  }

  protected final void setSwipeDelete() {
    if (!isEnableSwipeDelete) return;

    // Detaches the previous listener and click detector first, so repeated calls never leave two
    // sets attached to mList.
    if (SwipeToDismissTouchListener != null) {
      mList.removeOnScrollListener((RecyclerView.OnScrollListener)SwipeToDismissTouchListener.getScrollListener());
      mList.removeOnItemTouchListener(swipeableItemClickListener);
      SwipeToDismissTouchListener.setSwipeEnabled(false);
    }
    // Create a generic swipe-to-dismiss touch listener.
    SwipeToDismissTouchListener = new SwipeDismissTouchListener<>(
        new RecyclerViewWrapper(mList),
        this);
    SwipeToDismissTouchListener.setDismissDelay(3000L);
    SwipeToDismissTouchListener.setSwipeEnabled(true);

    swipeableItemClickListener = new RecyclerItemClickDetector(getActivity(),
        new OnItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            // Taps on the delete and undo views inside a pending row settle that dismiss; undo
            // also drops the row's item from the pending list.
            if (view.getId() == R.id.txt_delete) {
              Log.d(TAG, "onItemClick delete");
              SwipeToDismissTouchListener.commitPendingDismiss();
            } else if (view.getId() == R.id.txt_undo) {
              Log.d(TAG, "onItemClick undo");
              SwipeToDismissTouchListener.undoPendingDismiss();
              mDeletedItem.remove(mAdapter.getItem(position));
            } else if (mAdapter.getItem(position) instanceof View) {
              Log.d(TAG, "onItemClick click");
              onClick((ItemViewHolder) ((View) mAdapter.getItem(position)).getTag());

            }
          }
        });

    mList.addOnScrollListener((RecyclerView.OnScrollListener)SwipeToDismissTouchListener.getScrollListener());
    mList.setOnTouchListener(SwipeToDismissTouchListener);
    mList.addOnItemTouchListener(swipeableItemClickListener);
  }

  /**
   * Hook called by onDismiss and onPause for each deleted entry; it does nothing unless
   * overridden.
   */
  protected void deleteItemFromDB(E data){}

  @Override
  public boolean canDismiss(int position) {
    Log.d(TAG, "canDismiss");

    return true;
  }

  @Override
  public void onPendingDismiss(RecyclerViewWrapper recyclerView, int position) {
    Log.d(TAG, "onPendingDismiss");

    // Only items that are not Views are recorded as pending deletions.
    if (!(mAdapter.getItem(position) instanceof View)) mDeletedItem.add((E) mAdapter.getItem(position));
  }

  @Override
  public void onDismiss(RecyclerViewWrapper recyclerView, final int position) {
    Log.d(TAG, "onDismiss");

    // The local delete comes first, then a server delete for the dismissed entry.
    deleteItemFromDB((E) mAdapter.getItem(position));

    ServerUtils.ServerCallback callback = new ServerUtils.ServerCallback() {
      @Override
      public void onSuccess(final ExtraResultBase res) {
        Log.d(TAG, "onSuccess");
        // Only a DeleteDataResult whose state is SUCCESS shows the confirmation toast; every other
        // result is ignored.
        if (!(res instanceof ExtraResultBase.DeleteDataResult)) return;
        if (res.getState() == ExtraResultBase.RESULTCODE.SUCCESS) {
          try {
            // getActivity can be null if the fragment detached before the reply arrived, and the
            // catch absorbs that case.
            BPToast.showToast(getActivity(), R.string.delete_list);
          } catch (NullPointerException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Throwable e) {
        Log.d(TAG, "onFailure");
        // Skips the toast once the fragment is no longer added, since getString needs an attached
        // context.
        if (!isAdded()) return;

        String msg = e == null ? null : e.getMessage();
        // A null error or a blank message falls back to the generic server-not-responding text.
        if (msg == null || msg.trim().isEmpty()) msg = getString(R.string.warn_server_not_response);
        BPToast.showToast(getActivity(), msg);
      }
    };
    ServerUtils.DelData((E) mAdapter.getItem(position), callback);

    // The item leaves the pending list before its row is removed, while getItem(position) still
    // refers to it.
    mDeletedItem.remove(mAdapter.getItem(position));
    mAdapter.removeItem(position);
    mAdapter.notifyItemRemoved(position);
    // Rows after the removed position shift up by one, so their bindings are refreshed before the
    // full refresh.
    mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
    mAdapter.notifyDataSetChanged();

  }
}
