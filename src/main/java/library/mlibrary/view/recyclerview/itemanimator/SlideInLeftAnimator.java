/*
 * Removals and additions are queued until runPendingAnimations. Then removed rows slide left by
 * the parent's width, and added rows, which animateAdd already parked that far left, slide back to
 * zero. A holder moves from a pending list to a running list when its slide starts. It leaves both
 * lists in finish, which resets its translation and dispatches the matching finished event.
 * endAnimation and endAnimations reach the same finish path, and isRunning counts all four lists
 * along with DefaultItemAnimator's own work.
 */
package library.mlibrary.view.recyclerview.itemanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * Added items slide in from the left edge, removed ones slide out to it (adds start once the
 * removals are done); moves and changes animate as in DefaultItemAnimator.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {
    /**
     * Pending lists are filled by animateRemove and animateAdd and emptied by
     * runPendingAnimations, which moves each holder into mRemoving or mAdding.
     */
    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<RecyclerView.ViewHolder>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    private final ArrayList<RecyclerView.ViewHolder> mRemoving = new ArrayList<RecyclerView.ViewHolder>();
    private final ArrayList<RecyclerView.ViewHolder> mAdding = new ArrayList<RecyclerView.ViewHolder>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any earlier slide of this holder is ended first, so its translation is reset and its
        // finished event sent before it is queued again.
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The translation is set now, before the new row is drawn, so it stays offscreen until its
        // slide starts. In a list 1080 px wide it waits at -1080.
        holder.itemView.setTranslationX(-offscreen(holder));
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // This is read before the removal loop clears the list. It decides whether adds wait
        // getRemoveDuration, so they start once the removed rows are gone.
        boolean removals = !mPendingRemovals.isEmpty();
        // Only DefaultItemAnimator's queued moves and changes run here, because animateRemove and
        // animateAdd never pass holders to super.
        super.runPendingAnimations();
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            mRemoving.add(holder);
            dispatchRemoveStarting(holder);
            slide(holder, -offscreen(holder), getRemoveDuration(), 0, false);
        }
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdds) {
            mAdding.add(holder);
            dispatchAddStarting(holder);
            slide(holder, 0, getAddDuration(), removals ? getRemoveDuration() : 0, true);
        }
        mPendingAdds.clear();
    }

    private static float offscreen(RecyclerView.ViewHolder holder) {
        View parent = (View) holder.itemView.getParent();
        // The parent's width lets the row clear the whole list. The row's own width is used when
        // it is detached.
        return parent != null ? parent.getWidth() : holder.itemView.getWidth();
    }

    private void slide(final RecyclerView.ViewHolder holder, float toX, long duration, long delay, final boolean add) {
        holder.itemView.animate().translationX(toX).setDuration(duration).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is dropped so later animations of the same view, such as
                        // after recycling, do not call finish again.
                        holder.itemView.animate().setListener(null);
                        finish(holder, add);
                    }
                }).start();
    }

    /**
     * Puts the item back in place and reports it done, once.
     */
    private void finish(RecyclerView.ViewHolder holder, boolean add) {
        holder.itemView.setTranslationX(0);
        // The non-short-circuit | takes the holder out of both its running and pending lists. The
        // event is dispatched only if it was in one of them, so a second finish for the same
        // holder dispatches nothing.
        if (add ? mAdding.remove(holder) | mPendingAdds.remove(holder) : mRemoving.remove(holder) | mPendingRemovals.remove(holder)) {
            if (add) {
                dispatchAddFinished(holder);
            } else {
                dispatchRemoveFinished(holder);
            }
        }
        // isRunning includes DefaultItemAnimator's work, so the all-done callback waits for moves
        // and changes as well.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling ends running slides through their listeners; slides still waiting for their
        // start delay, and pending ones, are finished here.
        super.endAnimation(holder);
        if (mAdding.contains(holder) || mPendingAdds.contains(holder)) {
            finish(holder, true);
        }
        if (mRemoving.contains(holder) || mPendingRemovals.contains(holder)) {
            finish(holder, false);
        }
    }

    @Override
    public void endAnimations() {
        // Cancelling first ends running slides through their listeners, which call finish. Copies
        // are iterated because finish removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mRemoving)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mAdding)) {
            holder.itemView.animate().cancel();
        }
        // Here every holder the cancels did not finish is ended: slides still in their start
        // delay, and holders never started. Removals go before adds.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mRemoving)) {
            finish(holder, false);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mPendingRemovals)) {
            finish(holder, false);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mAdding)) {
            finish(holder, true);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mPendingAdds)) {
            finish(holder, true);
        }
        // Calling super last ends DefaultItemAnimator's own moves and changes.
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !mPendingRemovals.isEmpty() || !mPendingAdds.isEmpty()
                || !mRemoving.isEmpty() || !mAdding.isEmpty();
    }
}
