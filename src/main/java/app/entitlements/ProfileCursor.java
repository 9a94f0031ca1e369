/*
 * Wraps a profile Cursor and its full projection in an EnumCursor, giving the base class the
 * ProfileColumn constants and their class through two overrides.
 */
package app.entitlements;

import android.database.Cursor;

import app.cursor.EnumCursor;

public class ProfileCursor extends EnumCursor<ProfileCursor.ProfileColumn> {

    /**
     * Unlike ProfileUris.PROFILE_COLUMNS, this list also has lastName and avatarId and orders the
     * columns differently.
     */
    public static enum ProfileColumn {
        _id,
        profileId,
        type,
        gender,
        firstName,
        lastName,
        birthDate,
        avatarLocalUrl,
        avatarId,
        userid,
        luid
    }
    public ProfileCursor(Cursor src, String[] fullProjection) {
        super(src, fullProjection);
    }

    @Override
    protected Enum<ProfileColumn>[] getColumnEnums() {
        return ProfileColumn.values();
    }

    @Override
    protected Class<ProfileColumn> getColumnClass() {
        return ProfileColumn.class;
    }
}
