package com.welrozo.fastcharging.batterysaver.data.eventModel;

/** Posted through ObserverUtils each time the main screen resumes, so the overlays count RAM again. */
public class EvbOnResumeAct {
}
