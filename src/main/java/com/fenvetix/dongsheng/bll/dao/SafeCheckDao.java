/*
 * Creates safecheck_info on construction; every new instance repeats the CREATE IF NOT EXISTS,
 * which changes nothing once the table exists.
 */
package com.fenvetix.dongsheng.bll.dao;

import com.fenvetix.core.dao.BaseDao;

/**
 * Holds the last security-check score per user in safecheck_info (user_id, context = Score).
 */
public class SafeCheckDao extends BaseDao {

    public SafeCheckDao() {
        super();
        database.execSQL("CREATE TABLE IF NOT EXISTS safecheck_info (user_id TEXT, context TEXT)");
    }
}
