/*
 * Shows people as RecyclerView rows with name, company, first category tag, photo and a check or
 * add icon, and toggles a person's selection when the row is tapped. The selection lives in two
 * caller-owned lists, ids and names, which each tap edits in place before the ItemClickListener is
 * notified. configureList swaps only the people shown, so the selection outlasts a new search.
 * Each bind creates a fresh click listener seeded from the id list, so a recycled row never
 * carries another person's state.
 */
package net.lanranor.appgrade.mail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Category;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.PersonCircleImageView;

public class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.ViewHolder> {

    private List<Person> mAllParticipants;
    private List<Long> mCheckedParticipants;
    private List<String> mParticipantsNames;
    private ItemClickListener itemClickListener;
    /**
     * Built once and shared by all rows: photos are cached in memory and on disk. A loading
     * placeholder shows while a photo loads, and the empty-photo placeholder shows for a missing
     * URI or a failed load.
     */
    private final DisplayImageOptions mImageLoaderOptions;


    public EntityListAdapter(List<Person> allParticipants, List<Long> checkedParticipants, List<String> participantsNames) {
        mAllParticipants = allParticipants;
        this.mCheckedParticipants = checkedParticipants;
        this.mParticipantsNames = participantsNames;

        Drawable loadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        Drawable emptyPhotoPlaceholder = Placeholder.emptyPersonImage();

        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(emptyPhotoPlaceholder)
                .showImageOnLoading(loadingPhotoPlaceholder)
                .showImageOnFail(emptyPhotoPlaceholder)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cell_entity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public long getItemId(int position) {
        // The row is identified by the person's id, not by its position.
        return mAllParticipants.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mAllParticipants.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the shown list and rebinds every row. The checked lists are untouched, so each
     * rebound row takes its check state from them.
     */
    public void configureList(List<Person> personList) {
        mAllParticipants = personList;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tag)
        TextView mTag;
        @Bind(R.id.person_picture)
        PersonCircleImageView mImage;
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.company)
        TextView mCompany;
        @Bind(R.id.add_participant_icon)
        ColoredImageView mAddParticipanticon;

        private final View mView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mView = v;
        }

        public void onBindViewHolder(int position) {
            Person person = mAllParticipants.get(position);
            mName.setText(person.getName());
            mCompany.setText(person.getCompanyName());
            List<Category> personCategory = person.getCategory();

            // Only the first category is used, and the category list must not be empty. Its color
            // string decides whether the tag shows, and it must be in a form Color.parseColor
            // accepts, such as "#FF8800".
            String personTagColor = personCategory.get(0).getColor();

            if (!TextUtils.isEmpty(personTagColor)) {
                mTag.setVisibility(View.VISIBLE);
                mTag.setText(personCategory.get(0).getName());

                // mutate gives this row's background its own state, so setting its color doesn't
                // recolor other tags that share the same drawable.
                GradientDrawable tagBackground = (GradientDrawable) mTag.getBackground().mutate();
                tagBackground.setColor(Color.parseColor(personTagColor));
            } else {
                mTag.setVisibility(View.GONE);
            }

            // contains compares the boxed id by value, so the check state survives rebinding and
            // filtering.
            boolean isSelected = mCheckedParticipants.contains(person.getId());

            if (isSelected) {
                mAddParticipanticon.setImageResource(R.drawable.icon_check_on);
            } else {
                mAddParticipanticon.setImageResource(R.drawable.icon_add);
            }

            ImageLoader.getInstance().displayImage(person.getPhoto(), mImage, mImageLoaderOptions);
            mView.setOnClickListener(new CellOnClickListener(person.getName(), person.getId(), isSelected, mAddParticipanticon));
        }

        /**
         * Keeps its own copy of the selected flag, taken at bind time and flipped on each tap.
         * Repeated taps on one row therefore alternate between adding and removing without looking
         * the id up again.
         */
        public class CellOnClickListener implements View.OnClickListener {

            private final String mPersonName;
            private final long mPersonId;
            private boolean mIsSelected;
            private final ColoredImageView mParticipantIcon;

            public CellOnClickListener(String personName, long personId, boolean isSelected, ColoredImageView participantIcon) {
                mPersonName = personName;
                mPersonId = personId;
                mIsSelected = isSelected;
                mParticipantIcon = participantIcon;
            }

            @Override
            public void onClick(View view) {
                if (mIsSelected) {
                    mParticipantIcon.setImageResource(R.drawable.icon_add);
                    // Boxing to Long makes this the remove(Object) overload, so the id is removed
                    // by value and not at an index.
                    mCheckedParticipants.remove(Long.valueOf(mPersonId));
                    mParticipantsNames.remove(mPersonName);
                } else {
                    mParticipantIcon.setImageResource(R.drawable.icon_check_on);
                    mCheckedParticipants.add(mPersonId);
                    mParticipantsNames.add(mPersonName);
                }
                mIsSelected = !mIsSelected;

                // The listener is notified only after both lists have changed, so it reads the new
                // selection.
                if (itemClickListener != null)
                    itemClickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
