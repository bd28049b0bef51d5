/*
 * Opens the app's SQLite file through ORMLite. It creates the tables for users, countries, prizes,
 * level markers and contests, and drops and recreates them all when the version changes. The other
 * methods each get a DAO or the connection source and run one query, insert or delete. Level
 * markers and contests are looked up and deleted by the pair prizeId and level. Errors never reach
 * callers: each method prints the SQLException and returns null, an empty list, or nothing.
 */
package com.albetra.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.albetra.models.Contest;
import com.albetra.models.Country;
import com.albetra.models.Level;
import com.albetra.models.Prize;
import com.albetra.models.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database: the signed-in user, the country list, closed prizes, and the contests of
 * finished levels. Every call catches SQLException, prints it, and returns null or an empty list.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "albetra.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops every table and all the
	 * data stored in it.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// No table refers to another, so the order is free; if one create throws, the tables
			// after it are not created and the error is only printed.
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Country.class);
			TableUtils.createTable(connectionSource, Prize.class);
			TableUtils.createTable(connectionSource, Level.class);
			TableUtils.createTable(connectionSource, Contest.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Everything here can be fetched again, so an upgrade drops the tables and starts afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag makes ORMLite ignore errors such as a table that does not exist.
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Country.class, true);
			TableUtils.dropTable(connectionSource, Prize.class, true);
			TableUtils.dropTable(connectionSource, Level.class, true);
			TableUtils.dropTable(connectionSource, Contest.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even when a drop failed, so the tables are recreated in any case.
		onCreate(database, connectionSource);
	}

	// User

	/**
	 * The one stored user, or null when nobody is signed in.
	 */
	public User getUser() {
		try {
			Dao<User, Long> dao = getDao(User.class);
			// queryForFirst returns null on an empty table, and that is how a missing session
			// shows.
			return dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void createUser(User user) {
		try {
			Dao<User, Long> dao = getDao(User.class);
			// Inserts when no row has this user's id, and otherwise updates that row.
			dao.createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteUser() {
		try {
			// Removes every row, whatever its id.
			TableUtils.clearTable(getConnectionSource(), User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties every table, as on log-out.
	 */
	public void clear() {
		try {
			TableUtils.clearTable(getConnectionSource(), User.class);
			TableUtils.clearTable(getConnectionSource(), Country.class);
			TableUtils.clearTable(getConnectionSource(), Prize.class);
			TableUtils.clearTable(getConnectionSource(), Level.class);
			TableUtils.clearTable(getConnectionSource(), Contest.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Country

	public List<Country> getCountries() {
		try {
			Dao<Country, Void> dao = getDao(Country.class);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			// An empty list rather than null on error, so callers can iterate without a null
			// check.
			return new ArrayList<Country>();
		}
	}

	public void createCountry(Country country) {
		try {
			Dao<Country, Void> dao = getDao(Country.class);
			// Country has no id column, so each call inserts a new row; loading the list twice
			// without deleteCountries in between stores every name twice.
			dao.create(country);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteCountries() {
		try {
			TableUtils.clearTable(getConnectionSource(), Country.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Prize

	public Prize getPrize(long id) {
		try {
			Dao<Prize, Long> dao = getDao(Prize.class);
			// Returns null when no prize with this id has been stored.
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void createPrize(Prize prize) {
		try {
			Dao<Prize, Long> dao = getDao(Prize.class);
			// Keyed by the server id, so storing a prize again overwrites its earlier row.
			dao.createOrUpdate(prize);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Level

	public Level getLevel(long prizeId, int level) {
		try {
			Dao<Level, Integer> dao = getDao(Level.class);
			// SelectArg binds the values as query parameters instead of writing them into the SQL
			// text; a null result means no marker has been stored for this prize and level.
			return dao.queryBuilder().where()
					.eq("prizeId", new SelectArg(prizeId))
					.and().eq("level", new SelectArg(level))
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void deleteLevel(long prizeId, int level) {
		try {
			Dao<Level, Integer> dao = getDao(Level.class);
			DeleteBuilder<Level, Integer> builder = dao.deleteBuilder();
			// Matches on both columns, so only this one level of this prize is removed.
			builder.where().eq("prizeId", new SelectArg(prizeId))
					.and().eq("level", new SelectArg(level));
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createLevel(Level level) {
		try {
			Dao<Level, Integer> dao = getDao(Level.class);
			// Each call adds a row with a new generated id, so two creates for the same prize and
			// level leave two markers, and getLevel returns the first it finds.
			dao.create(level);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Contest

	/**
	 * The level's contests in the order they were stored, which keeps each fixture's pair
	 * together.
	 */
	public List<Contest> getContests(long prizeId, int level) {
		try {
			Dao<Contest, Integer> dao = getDao(Contest.class);
			// Sorting by the generated id ascending gives insertion order.
			return dao.queryBuilder().orderBy("id", true).where()
					.eq("prizeId", new SelectArg(prizeId))
					.and().eq("level", new SelectArg(level))
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			// On error this gives an empty list, the same result as a level that has no stored
			// contests.
			return new ArrayList<Contest>();
		}
	}

	public void deleteContests(long prizeId, int level) {
		try {
			Dao<Contest, Integer> dao = getDao(Contest.class);
			DeleteBuilder<Contest, Integer> builder = dao.deleteBuilder();
			builder.where().eq("prizeId", new SelectArg(prizeId))
					.and().eq("level", new SelectArg(level));
			// Removes every contest of this prize level, on both sides of each fixture.
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createContest(Contest contest) {
		try {
			Dao<Contest, Integer> dao = getDao(Contest.class);
			// ORMLite writes the generated id back into the object after the insert.
			dao.create(contest);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
