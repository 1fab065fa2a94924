/*
 * Fills the suggestion list from the view model's current users, one row per user, where tapping a
 * row requests that user's email as a chip. The adapter keeps no copy of its own. It reads the
 * LiveData value on each count and bind, so the dialog must notify it whenever the user list
 * changes.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;

import java.util.ArrayList;
import java.util.List;

public class EmailUserListRecyclerViewAdapter
        extends RecyclerView.Adapter
{
    private final EmailInviteViewModel mViewModel;

    public EmailUserListRecyclerViewAdapter(EmailInviteViewModel viewModel)
    {
        mViewModel = viewModel;
    }

    /**
     * A null value is treated as an empty list, so the count is 0.
     */
    private List<EmailInviteViewModel.User> getUserList()
    {
        List<EmailInviteViewModel.User> users =
                (List<EmailInviteViewModel.User>) mViewModel.getUsersLiveData().getValue();
        if (users == null) {
            return new ArrayList<>();
        }
        else {
            return users;
        }
    }

    @Override
    public int getItemCount()
    {
        return getUserList().size();
    }

    @Override
    public EmailUserViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType)
    {
        return new EmailUserViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.dp_email_invite_user_layout,
                                parent,
                                false));
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position)
    {
        // Raw adapter, so this generic bind delegates to the typed overload. The cast holds
        // because onCreateViewHolder only creates EmailUserViewHolder.
        onBindViewHolder((EmailUserViewHolder) holder, position);
    }

    public void onBindViewHolder(
            EmailUserViewHolder holder,
            int position)
    {
        // Only the last row is flagged to the holder. The click handler asks for the user bound
        // here, the one the row shows.
        EmailInviteViewModel.User user = getUserList().get(position);
        boolean lastItem = position == getItemCount() - 1;
        // The tap goes through requestChipFromEmail, so the email is validated before becoming a
        // chip, the same as typed input.
        holder.bindTo(
                user,
                lastItem,
                () -> mViewModel.requestChipFromEmail(user.mEmail));
    }
}
