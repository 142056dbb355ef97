/*
 * Holds the one set of services the application shares: a slot scheduler, a break-time service, a
 * record service and a filter stub, all built on a single DaoRegistry. getInstance creates the
 * instance lazily under a lock, and construction registers the shared BreakNotifier as a listener
 * of the break service. Callers ask it whether restrictions are configured or in force, fetch the
 * services and settings, and read two static HTML pages.
 */
package tw.com.mivono.nga.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.database.DaoRegistry;
import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.ui.BreakNotifier;

public class ServiceManager {
	private Logger logger = Logger.getRootLogger();
	private ForbidScheduler scheduleService;
	private ForbidTimeService breakService;
	private ServiceStub filterService;
	private RecordService recordService;
	
	/* Singleton implementation */
	private static ServiceManager instance;
	/**
	 * Shared BreakNotifier instance, registered on breakService in initialize.
	 */
	private BreakNotifier windowManager;
	/**
	 * Guards lazy creation in getInstance so concurrent first calls build only one ServiceManager.
	 */
	private static Object LOCK = new Object();
	/**
	 * Static HTML page returned by getBlockedPageHtml; it differs from pausedPageHtml only in its
	 * h2 heading text.
	 */
	private static String blockedPageHtml = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>NGA-禁止時段</title><style type=\"text/css\">.wapper{	width:600px;	margin: auto;}h1{	color: green;	text-shadow: 1px 1px 2px gray;	filter:shadow(Color=#030303,Direction=135,Strength=3);	font-weight: bold;}h2{	color: red;	margin: auto;	text-shadow: 1px 1px 2px gray;	filter:shadow(Color=#030303,Direction=135,Strength=3);	font-weight: bold;}h5{	margin: auto;}</style></head><body>	<div class=\"wapper\">		<h1>網路守護天使</h1>		<h2>目前為禁止上網時段</h2>		<h5>請稍候再試...</h5>	</div></body></html>";
	private static String pausedPageHtml = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>NGA-禁止時段</title><style type=\"text/css\">.wapper{	width:600px;	margin: auto;}h1{	color: green;	text-shadow: 1px 1px 2px gray;	filter:shadow(Color=#030303,Direction=135,Strength=3);	font-weight: bold;}h2{	color: red;	margin: auto;	text-shadow: 1px 1px 2px gray;	filter:shadow(Color=#030303,Direction=135,Strength=3);	font-weight: bold;}h5{	margin: auto;}</style></head><body>	<div class=\"wapper\">		<h1>網路守護天使</h1>		<h2>目前為停歇時間...</h2>		<h5>請稍候再試...</h5>	</div></body></html>";
	
	// Private constructor prevents instantiation from other
	// classes.
	private ServiceManager() { 
		// Every service field is assigned here, so getters on an instance from getInstance do not
		// return null.
		initialize();
	}
	
	public static ServiceManager getInstance() {
		synchronized(LOCK) {
			if(instance == null) {
				instance = new ServiceManager();
			} // end of if
		} // end synchronized
			
		return instance;
	}
	
	private void initialize() {
		logger.info("初始服務器");
		DaoRegistry daos = new DaoRegistry();
		// DAOs are registered before any service receives the registry.
		daos.registerDaos();
		
		this.scheduleService = new ForbidScheduler(daos);
		this.breakService = new ForbidTimeService(daos);
		this.recordService = new RecordService(daos);
		this.filterService = new ServiceStub();
	
		this.windowManager = BreakNotifier.getInstance();
		// Runs once per instance, so the notifier is registered on the break service only once.
		this.breakService.addListener(this.windowManager);
	}
	
	public boolean isScheduleActive() {
		return this.scheduleService.isForbidden();
	}
	
	public boolean isBreakActive() {
		return this.breakService.isForbidding();
	}
	
	/**
	 * True when at least one schedule slot or the break setting is enabled, whether or not either
	 * is currently in force; isScheduleActive and isBreakActive report that.
	 */
	public boolean isRestricted() {
		boolean slotEnabled = this.scheduleService.hasEnabledSlot();
		boolean breakEnabled = this.breakService.isSettingEnabled();
		
		if(slotEnabled == false && breakEnabled == false) {
			return false;
		} else {
			return true;
		}
	}
	
	public ForbidScheduler getScheduleService() {
		return this.scheduleService;
	}
	
	public ForbidTimeService getBreakService() {
		return this.breakService;
	}
	
	public RecordService getRecordService() {
		return this.recordService;
	}
	
	/**
	 * Returns a new list with only the Forbid entries from the scheduler's slots, in their
	 * original order; other Entity types are dropped.
	 */
	public List getWeeklySchedules() {
		List slots = this.scheduleService.getSlots();
		List weeklySchedules = new ArrayList();
		for(Object obj : slots) {
			Entity slot = (Entity)obj;
			if(slot instanceof Forbid) {
				weeklySchedules.add(slot);
			}
		}
		
		return weeklySchedules;
	}
	
	public Break getBreakSettings() {
		return this.breakService.getSetting();
	}
	
	public static String getBlockedPageHtml() {
		return blockedPageHtml;
	}
	
	public static String getPausedPageHtml() {
		return pausedPageHtml;
	}
}
