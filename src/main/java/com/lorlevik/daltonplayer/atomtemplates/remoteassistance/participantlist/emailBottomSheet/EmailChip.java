/*
 * Builds a Material chip that shows one invite user, with its look set in code rather than in a
 * layout. The constructor applies the fixed styling, and setUser picks the label and whether the
 * icon is shown.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.lorlevik.daltonplayer.R;

public class EmailChip extends Chip {

    private EmailInviteViewModel.User mChipUser = null;

    public EmailChip(Context context) {
        this(context, null);
    }

    public EmailChip(Context context, AttributeSet attrs) {
        // Chip requires a Material Components theme, so the context is wrapped to supply one
        // whatever theme the caller uses.
        super(new ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light), attrs);

        // Sizes below are in dp multiplied by density, e.g. a 4dp corner at density 2.0 becomes
        // 8px.
        final float displayDensity = context.getResources().getDisplayMetrics().density;

        final ShapeAppearanceModel model = new ShapeAppearanceModel()
                .withCornerSize(4 * displayDensity); // corner radius
        setShapeAppearanceModel(model);
        setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#1C1C1E")));
        setTextColor(Color.WHITE);
        setChipIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dp_chip_icon, null));
        setChipIconSize(16 * displayDensity); // icon size
        setChipStartPadding(8 * displayDensity);
        setChipEndPadding(8 * displayDensity);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setEnsureMinTouchTargetSize(false); // remove extra padding on x and y
    }

    /**
     * Null until setUser is called.
     */
    public EmailInviteViewModel.User getUser() { return mChipUser; }

    public EmailChip setUser(@NonNull final EmailInviteViewModel.User user) {
        mChipUser = user;
        final String fullName = user.getFullName();
        // With no full name, the chip falls back to the email and hides the person icon.
        if (fullName.isEmpty()) {
            setChipIconVisible(false);
            setText(mChipUser.mEmail);
        } else {
            setChipIconVisible(true);
            setText(fullName);
        }
        // Returns itself so creation and setUser can be chained.
        return this;
    }
}
