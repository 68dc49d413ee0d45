/*
 * Builds a new HashSet of six API controller classes on each call, so a caller may change the
 * returned set without affecting later calls.
 */
package com.me.smp.common.api.jersey;

import com.me.smp.common.api.v1.controller.AddonInternalController;
import com.me.smp.common.api.v1.controller.AgentSettingController;
import com.me.smp.common.api.v1.controller.AlertController;
import com.me.smp.common.api.v1.controller.CGResourceController;
import com.me.smp.common.api.v1.controller.CountController;
import com.me.smp.common.api.v1.controller.ResourceController;

import java.util.HashSet;
import java.util.Set;

public class SMPJerseyController {

	/**
	 * The private constructor means the class is used only through its static method.
	 */
	private SMPJerseyController() {

	}

	public static Set<Class<?>> getSMPJerseyControllers() {

		Set<Class<?>> hashSet = new HashSet<>();

		hashSet.add(AddonInternalController.class);
		hashSet.add(AgentSettingController.class);
		hashSet.add(AlertController.class);
		hashSet.add(CGResourceController.class);
		hashSet.add(CountController.class);
		hashSet.add(ResourceController.class);

		return hashSet;
	}
}
