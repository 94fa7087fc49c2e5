/*
 * Converts a JumpBean to and from an Android Parcel so it can travel in Intents and Bundles. write
 * puts an identity code before each bean and keeps a set of codes already written; read keeps a
 * map from each code to the bean it rebuilt. A bean written twice in one pass therefore comes back
 * as one shared instance. Both sides must list the seven fields in the same order and with the
 * same types.
 */
package com.veltetor.jump;

import android.os.Parcel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.parceler.ParcelerRuntimeException;

public class JumpBean$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.veltetor.jump.JumpBean>
{

    /**
     * The platform needs a public static CREATOR to rebuild Parcelable objects.
     */
    public static final com.veltetor.jump.JumpBean$$Parcelable.Creator CREATOR = new com.veltetor.jump.JumpBean$$Parcelable.Creator();
    private com.veltetor.jump.JumpBean jumpBean$$0;

    public JumpBean$$Parcelable(com.veltetor.jump.JumpBean jumpbean)
    {
        jumpBean$$0 = jumpbean;
    }

    public static com.veltetor.jump.JumpBean read(Parcel parcel, Map<Integer, Object> map)
    {
        int i = parcel.readInt();
        if(map.containsKey(Integer.valueOf(i)))
        {
            // A key mapped to null, other than 0, means that bean is still being built, so a
            // reference back to it cannot be resolved; key 0 with null is a null bean recorded
            // earlier.
            if(map.get(Integer.valueOf(i)) == null && i != 0)
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (com.veltetor.jump.JumpBean)map.get(Integer.valueOf(i));
            }
        }
        com.veltetor.jump.JumpBean jumpbean;
        // This is the presence marker: write stores -1 for a null bean and 1 for a real one.
        if(parcel.readInt() == -1)
        {
            map.put(Integer.valueOf(i), null);
            jumpbean = null;
        } else
        {
            map.put(Integer.valueOf(i), null);
            jumpbean = new com.veltetor.jump.JumpBean();
            // Registering the instance before its fields are read lets a later back-reference to
            // the same code return it.
            map.put(Integer.valueOf(i), jumpbean);
            jumpbean.toast = parcel.readString();
            jumpbean.backupUrl = parcel.readString();
            jumpbean.channel = parcel.readString();
            jumpbean.type = parcel.readInt();
            jumpbean.loginStatus = parcel.readInt();
            jumpbean.title = parcel.readString();
            jumpbean.url = parcel.readString();
            return jumpbean;
        }
        return jumpbean;
    }

    public static void write(com.veltetor.jump.JumpBean jumpbean, Parcel parcel, int i, Set<Integer> set)
    {
        // A null bean has identity code 0, so it is written as 0 followed by -1, and read turns
        // that back into null.
        int j = System.identityHashCode(jumpbean);
        parcel.writeInt(j);
        // For a code already in the set, nothing more is written, and read resolves it from its
        // map.
        if(!set.contains(Integer.valueOf(j)))
        {
            set.add(Integer.valueOf(j));
            if(jumpbean == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeString(jumpbean.toast);
                parcel.writeString(jumpbean.backupUrl);
                parcel.writeString(jumpbean.channel);
                parcel.writeInt(jumpbean.type);
                parcel.writeInt(jumpbean.loginStatus);
                parcel.writeString(jumpbean.title);
                parcel.writeString(jumpbean.url);
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public com.veltetor.jump.JumpBean getParcel()
    {
        return jumpBean$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Each top-level write starts with an empty set, matching the fresh map that createBean
        // gives read.
        write(jumpBean$$0, parcel, i, new HashSet<Integer>());
    }

    public static final class Creator
        implements android.os.Parcelable.Creator
    {

        public com.veltetor.jump.JumpBean$$Parcelable createBean(Parcel parcel)
        {
            return new com.veltetor.jump.JumpBean$$Parcelable(read(parcel, new HashMap<Integer, Object>()));
        }

        public com.veltetor.jump.JumpBean$$Parcelable[] createBeanArray(int i)
        {
            return new com.veltetor.jump.JumpBean$$Parcelable[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel)
        {
            return createBean(parcel);
        }

        @Override
        public Object[] newArray(int i)
        {
            return createBeanArray(i);
        }

    }

}
