/*
 * Event carrying one AdItem in a public field; the class also implements INoProGuard.
 */
package com.veltetor.utils.eventmodel;

import com.veltetor.adhome.ad.model.AdItem;
import com.veltetor.base.model.INoProGuard;

/**
 * desc：发放广告性金币信息
 */

public class RewardGoldAdEvent implements INoProGuard {
	public RewardGoldAdEvent(AdItem adModel) {
		this.adModel = adModel;
	}
	public AdItem adModel;
}
