/*
 * Writes a NavSite into an Android Parcel and rebuilds it, so NavSite objects can travel in
 * intents and bundles through the Parceler wrapper. writeToParcel and Creator.createFromParcel
 * each start a fresh identity set or map and pass it to the static write and read, which can also
 * be called with a shared set or map. Each object is preceded by its identity hash, so an object
 * met twice is written once and read back as the same instance. read must consume fields in
 * exactly the order write emits them.
 */
package com.veltetor.homepages.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltetor.jump.JumpBean$$Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class NavSite$$Parcelable
    implements Parcelable, ParcelWrapper<com.veltetor.homepages.model.NavSite>
{

  private com.veltetor.homepages.model.NavSite navSite;

  public NavSite$$Parcelable(com.veltetor.homepages.model.NavSite site) {
    navSite = site;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(navSite, parcel, flags, new HashSet<Integer>());
  }

  /**
   * An object already seen writes only its identity hash, and the reader returns the earlier
   * instance for it. A null site writes identityHashCode(null), which is 0, followed by -1.
   */
  public static void write(com.veltetor.homepages.model.NavSite site, Parcel parcel, int flags, Set<Integer> identities) {
    int identity = System.identityHashCode(site);
    parcel.writeInt(identity);
    if (identities.contains(identity)) {
      return;
    } else {
      int temp2 = System.identityHashCode(site);
      identities . add (temp2);
    }
    if (site == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      // The nested JumpBean goes through its own wrapper with the same identities set, so shared
      // references inside it are also written only once.
      JumpBean$$Parcelable.write(site.jumpBean, parcel, flags, identities);
      parcel.writeString(site.color);
      parcel.writeInt(site.index);
      parcel.writeString(site.title);
      parcel.writeInt(site.isScriptShow);
      parcel.writeInt(site.movedByUser);
      parcel.writeString(site.scriptDownUrl);
      parcel.writeInt(site.isDeskTop);
      parcel.writeInt(site.isLocked);
      parcel.writeInt(site.scriptType);
      parcel.writeString(site.scriptFileMd5);
      parcel.writeInt(site.iconType);
      parcel.writeInt(site.isAddByUser);
      parcel.writeInt(site.isDelAbled);
      parcel.writeString(site.id);
      parcel.writeString(site.iconUrl);
      parcel.writeInt(site._ID);
    }
  }

  @Override
  public com.veltetor.homepages.model.NavSite getParcel() {
    return navSite;
  }

  /**
   * A mapped null under a non-zero identity means that object is still being built and cannot be
   * resolved. Identity 0 mapped to null is a recorded null and comes back as null.
   */
  public static com.veltetor.homepages.model.NavSite read(Parcel parcel, Map<Integer, Object> map) {
    int identity = parcel.readInt();
    if (map.containsKey(identity)) {
      if (map.get(identity) == null && identity != 0) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.veltetor.homepages.model.NavSite) map.get(identity);
    }
    int flag = parcel.readInt();
    if (flag == -1) {
      map.put(identity, null);
      return null;
    }
    // The site is mapped before its fields are read, so a reference back to it from inside
    // jumpBean resolves to this partly filled instance.
    map.put(identity, null);
    com.veltetor.homepages.model.NavSite site = new com.veltetor.homepages.model.NavSite();
    map.put(identity, site);
    site.jumpBean = JumpBean$$Parcelable.read(parcel, map);
    site.color = parcel.readString();
    site.index = parcel.readInt();
    site.title = parcel.readString();
    site.isScriptShow = parcel.readInt();
    site.movedByUser = parcel.readInt();
    site.scriptDownUrl = parcel.readString();
    site.isDeskTop = parcel.readInt();
    site.isLocked = parcel.readInt();
    site.scriptType = parcel.readInt();
    site.scriptFileMd5 = parcel.readString();
    site.iconType = parcel.readInt();
    site.isAddByUser = parcel.readInt();
    site.isDelAbled = parcel.readInt();
    site.id = parcel.readString();
    site.iconUrl = parcel.readString();
    site._ID = parcel.readInt();
    return site;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final NavSite$$Parcelable.Creator CREATOR = new Creator();
  public static final class Creator
      implements Parcelable.Creator<NavSite$$Parcelable>
  {


    @Override
    public NavSite$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read gets a new map, so identities never carry over between separate
      // parcels.
      return new NavSite$$Parcelable(read(parcel, new HashMap<Integer, Object>()));
    }

    @Override
    public NavSite$$Parcelable[] newArray(int size) {
      return new NavSite$$Parcelable[size];
    }

  }

}
