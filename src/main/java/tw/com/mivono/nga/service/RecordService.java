/*
 * Reads and writes BlockedLog records through BlockedLogDao: queryRecords() fetches one day's
 * entries and keeps them in records, and saveRecord() inserts one entry.
 */
package tw.com.mivono.nga.service;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.database.Dao;
import tw.com.mivono.nga.database.DaoRegistry;
import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.dao.BlockedLogDao;
import tw.com.mivono.nga.database.model.BlockedLog;

public class RecordService {
    
    private Logger log = Logger.getRootLogger();
    private BlockedLogDao logDao;
    private List records;
    
    public RecordService(DaoRegistry daoRegistry){
        Dao dao = (Dao) daoRegistry.getDaos().get(BlockedLog.class.getName());
        // Without a BlockedLogDao in the registry, logDao stays null.
        if (dao instanceof BlockedLogDao){
            this.logDao = (BlockedLogDao) dao;
        }
    }
   
    public List queryRecords(Date day){
        // The fetched list replaces the one previously held in records.
        records = this.logDao.selectByDate(day);
        log.info("Log:"+day.toString());
        return records;
    }
    
    public void saveRecord(Entity record){
        this.logDao.insert(record);
    }
}
