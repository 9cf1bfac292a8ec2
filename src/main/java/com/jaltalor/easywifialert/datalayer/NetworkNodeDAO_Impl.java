/*
 * Stores, changes and reads NetworkNode records in the Room `nodes` table, where each node maps to
 * a fourteen-column row. Writes use adapters or reusable statements that the constructor builds
 * once and keeps in final fields. Each write runs in its own transaction through
 * CoroutinesRoom.execute, so the caller suspends rather than blocks. Reads take a pooled
 * RoomSQLiteQuery and bind it before suspending. They map each cursor row by column name into a
 * new NetworkNode, then close the cursor and release the query. Three methods wrap the interface's
 * default bodies in RoomDatabaseKt.withTransaction, so any DAO calls those bodies make commit or
 * roll back together.
 */
package com.jaltalor.easywifialert.datalayer;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalor.easywifialert.model.NetworkNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkNodeDAO_Impl implements NetworkNodeDAO {
  // The database that every adapter, shared statement and query in this class is tied to; it also
  // supplies the begin, mark-successful and end transaction calls that each write wraps around its
  // statement.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for a whole NetworkNode; only insert uses it, and it returns the
  // row id of the new row.
  private final EntityInsertionAdapter<NetworkNode> __insertionAdapterOfNetworkNode;

  // Deletes by primary key alone, so a node whose other fields are out of date still removes the
  // row with its id.
  private final EntityDeletionOrUpdateAdapter<NetworkNode> __deletionAdapterOfNetworkNode;

  // Rewrites every column of the row whose _id matches the node's id; only update uses it.
  private final EntityDeletionOrUpdateAdapter<NetworkNode> __updateAdapterOfNetworkNode;

  // Each shared statement below is compiled once and reused: a call acquires it, binds its values,
  // executes and releases it, so it must not be kept past the end of one call.
  private final SharedSQLiteStatement __preparedStmtOfSetNickname;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNode;

  private final SharedSQLiteStatement __preparedStmtOfSetIPTrusted;

  private final SharedSQLiteStatement __preparedStmtOfSetMACTrusted;

  private final SharedSQLiteStatement __preparedStmtOfSetHostnameTrusted;

  // Only builds the adapter and statement objects around the given database; no SQL runs while the
  // DAO is constructed.
  public NetworkNodeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkNode = new EntityInsertionAdapter<NetworkNode>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict fail the statement rather than replace the
        // row. nullif(?, 0) turns an id of 0 into NULL, so a fresh node with id 0 asks the
        // database for a key. A node with id 42 is written as 42 and aborts if row 42 already
        // exists.
        return "INSERT OR ABORT INTO `nodes` (`_id`,`ip_address`,`mac_address`,`host_name`,`nickname`,`first_seen`,`last_seen`,`network_id`,`VendorName`,`Status`,`is_trusted_ip`,`is_trusted_mac`,`is_trusted_hostname`,`IsAlive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkNode value) {
        // Positions follow the column list in createQuery, from 1 for _id to 14 for IsAlive;
        // reordering either side would store every later value in the wrong column.
        stmt.bindLong(1, value.getId());
        // bindString is only ever given a non-null value; a null text field is written as SQL NULL
        // through bindNull.
        if (value.getIpAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIpAddress());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getHostName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHostName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickname());
        }
        // The two timestamps and the network id are bound as numbers with no null branch, unlike
        // the text fields above.
        stmt.bindLong(6, value.getFirstSeen());
        stmt.bindLong(7, value.getLastSeen());
        stmt.bindLong(8, value.getNetworkID());
        if (value.getVendorName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVendorName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        // The four flags are stored as integers, 1 for true and 0 for false; the readers below
        // turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.getIsTrustedIP() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsTrustedMAC() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsTrustedHostname() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getIsAlive() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
      }
    };
    // handle runs this DELETE once for the given node and reports the rows removed, which delete
    // below does not return.
    this.__deletionAdapterOfNetworkNode = new EntityDeletionOrUpdateAdapter<NetworkNode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `nodes` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkNode value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR IGNORE skips a row whose new values would break a constraint instead of throwing,
    // so such an update simply reports 0 changed rows.
    this.__updateAdapterOfNetworkNode = new EntityDeletionOrUpdateAdapter<NetworkNode>(__db) {
      @Override
      public String createQuery() {
        // _id is both set and used as the key, and both positions get the same id, so the key
        // itself never changes through this statement.
        return "UPDATE OR IGNORE `nodes` SET `_id` = ?,`ip_address` = ?,`mac_address` = ?,`host_name` = ?,`nickname` = ?,`first_seen` = ?,`last_seen` = ?,`network_id` = ?,`VendorName` = ?,`Status` = ?,`is_trusted_ip` = ?,`is_trusted_mac` = ?,`is_trusted_hostname` = ?,`IsAlive` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkNode value) {
        // Positions 1 to 14 mirror the insert binding exactly, so a column added to the table must
        // be added to both adapters and to every reader.
        stmt.bindLong(1, value.getId());
        if (value.getIpAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIpAddress());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getHostName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHostName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNickname());
        }
        stmt.bindLong(6, value.getFirstSeen());
        stmt.bindLong(7, value.getLastSeen());
        stmt.bindLong(8, value.getNetworkID());
        if (value.getVendorName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVendorName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        final int _tmp;
        _tmp = value.getIsTrustedIP() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getIsTrustedMAC() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsTrustedHostname() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getIsAlive() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        // Position 15 fills the WHERE clause: a node with id 7 only ever rewrites row 7, and an id
        // with no row changes nothing.
        stmt.bindLong(15, value.getId());
      }
    };
    // Each of these statements touches one row by _id; where there are two placeholders, the first
    // is the new value and the second the id, matching the bind order in the methods below.
    this.__preparedStmtOfSetNickname = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE nodes SET nickname = ? WHERE _id = ?";
        return _query;
      }
    };
    // Same effect as the deletion adapter, but it takes a bare id so callers need no NetworkNode
    // object.
    this.__preparedStmtOfRemoveNode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM nodes where _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetIPTrusted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE nodes SET is_trusted_ip = ? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMACTrusted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE nodes SET is_trusted_mac = ? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetHostnameTrusted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE nodes SET is_trusted_hostname = ? WHERE _id = ?";
        return _query;
      }
    };
  }

  // Inserts the node and resumes the caller with the new row id from insertAndReturnId; the true
  // flag tells CoroutinesRoom.execute the work is a transaction.
  @Override
  public Object insert(final NetworkNode networkNode,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfNetworkNode.insertAndReturnId(networkNode);
          // Reached only if the insert returns normally; if the OR ABORT conflict throws,
          // endTransaction in finally closes the transaction unmarked, so nothing is committed and
          // the exception reaches the caller.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row whose _id equals the node's id; when no such row exists nothing changes and
  // the call still completes normally with Unit.
  @Override
  public Object delete(final NetworkNode networkNode,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfNetworkNode.handle(networkNode);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Resumes the caller with the number of rows changed: 1 when the id exists and the update
  // applied, 0 when the id is missing or OR IGNORE skipped the row.
  @Override
  public Object update(final NetworkNode networkNode,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // One node means at most one row, so _total is 0 or 1 here.
          _total += __updateAdapterOfNetworkNode.handle(networkNode);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Runs the interface's default upsert body inside withTransaction and passes this instance, so
  // the queries that body calls are the ones in this class and share one transaction.
  @Override
  public Object upsert(final NetworkNode networkNode,
      Continuation<? super Long> continuation) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Long>, Object>() {
      @Override
      public Object invoke(Continuation<? super Long> __cont) {
        return NetworkNodeDAO.DefaultImpls.upsert(NetworkNodeDAO_Impl.this, networkNode, __cont);
      }
    }, continuation);
  }

  // Same wrapping as upsert: the default getNickname body for a whole node runs inside a
  // transaction against this instance.
  @Override
  public Object getNickname(final NetworkNode networkNode,
      Continuation<? super String> continuation) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super String>, Object>() {
      @Override
      public Object invoke(Continuation<? super String> __cont) {
        return NetworkNodeDAO.DefaultImpls.getNickname(NetworkNodeDAO_Impl.this, networkNode, __cont);
      }
    }, continuation);
  }

  // Same wrapping as upsert, for the default body that finds a node from a NetworkNode value.
  @Override
  public Object getNode(final NetworkNode networkNode,
      Continuation<? super NetworkNode> continuation) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super NetworkNode>, Object>() {
      @Override
      public Object invoke(Continuation<? super NetworkNode> __cont) {
        return NetworkNodeDAO.DefaultImpls.getNode(NetworkNodeDAO_Impl.this, networkNode, __cont);
      }
    }, continuation);
  }

  // Sets or clears the nickname of one row; a null nickname stores NULL, and an id with no row
  // changes nothing without any error.
  @Override
  public Object setNickname(final long id, final String nickname,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Values are bound before the transaction begins; this is allowed because the statement is
        // held by this call alone until it is released.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetNickname.acquire();
        if (nickname == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, nickname);
        }
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
          // The changed-row count this returns is discarded, so the caller cannot learn whether
          // the id existed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Both steps sit in finally, so a failed update still closes the transaction and frees
          // the shared statement for the next caller.
          __db.endTransaction();
          __preparedStmtOfSetNickname.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes by id; it has the same effect as delete, and a missing id is again a silent no-op.
  @Override
  public Object removeNode(final long id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNode.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveNode.release(_stmt);
        }
      }
    }, continuation);
  }

  // Stores the IP trust flag of one row as 1 or 0; setMACTrusted and setHostnameTrusted below
  // follow the same steps, each with its own shared statement and column.
  @Override
  public Object setIPTrusted(final long id, final boolean isTrusted,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetIPTrusted.acquire();
        final int _tmp;
        _tmp = isTrusted ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetIPTrusted.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps as setIPTrusted, writing is_trusted_mac for the given id.
  @Override
  public Object setMACTrusted(final long id, final boolean isTrusted,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMACTrusted.acquire();
        final int _tmp;
        _tmp = isTrusted ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetMACTrusted.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps as setIPTrusted, writing is_trusted_hostname for the given id.
  @Override
  public Object setHostnameTrusted(final long id, final boolean isTrusted,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetHostnameTrusted.acquire();
        final int _tmp;
        _tmp = isTrusted ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetHostnameTrusted.release(_stmt);
        }
      }
    }, continuation);
  }

  // Reads every row with no filter and no ORDER BY, so the list order is whatever SQLite returns;
  // an empty table gives an empty list, never null.
  @Override
  public Object getAllNetworkNodes(Continuation<? super List<NetworkNode>> continuation) {
    final String _sql = "SELECT * FROM nodes";
    // Taken from Room's query pool with zero arguments; it must be released exactly once, which
    // the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false marks this as a plain read, not run as a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<NetworkNode>>() {
      @Override
      public List<NetworkNode> call() throws Exception {
        // No cancellation signal is passed, so once started the read runs until the cursor is
        // fully mapped.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, so the column order that SELECT * returns does not
          // matter, and a missing column throws here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_address");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfFirstSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "first_seen");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
          final int _cursorIndexOfNetworkID = CursorUtil.getColumnIndexOrThrow(_cursor, "network_id");
          final int _cursorIndexOfVendorName = CursorUtil.getColumnIndexOrThrow(_cursor, "VendorName");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfIsTrustedIP = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_ip");
          final int _cursorIndexOfIsTrustedMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_mac");
          final int _cursorIndexOfIsTrustedHostname = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_hostname");
          final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlive");
          // The capacity is the row count, so the list never grows while being filled.
          final List<NetworkNode> _result = new ArrayList<NetworkNode>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NetworkNode _item;
            _item = new NetworkNode();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpIpAddress;
            // Cursor.getString returns null for a NULL column, so nullable text fields come back
            // as null.
            _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
            _item.setIpAddress(_tmpIpAddress);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _item.setMacAddress(_tmpMacAddress);
            final String _tmpHostName;
            _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
            _item.setHostName(_tmpHostName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final long _tmpFirstSeen;
            _tmpFirstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
            _item.setFirstSeen(_tmpFirstSeen);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            _item.setLastSeen(_tmpLastSeen);
            final long _tmpNetworkID;
            _tmpNetworkID = _cursor.getLong(_cursorIndexOfNetworkID);
            _item.setNetworkID(_tmpNetworkID);
            final String _tmpVendorName;
            _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
            _item.setVendorName(_tmpVendorName);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final boolean _tmpIsTrustedIP;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTrustedIP);
            // Any nonzero stored value reads as true; a stored 2 would also become true.
            _tmpIsTrustedIP = _tmp != 0;
            _item.setIsTrustedIP(_tmpIsTrustedIP);
            final boolean _tmpIsTrustedMAC;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrustedMAC);
            _tmpIsTrustedMAC = _tmp_1 != 0;
            _item.setIsTrustedMAC(_tmpIsTrustedMAC);
            final boolean _tmpIsTrustedHostname;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsTrustedHostname);
            _tmpIsTrustedHostname = _tmp_2 != 0;
            _item.setIsTrustedHostname(_tmpIsTrustedHostname);
            final boolean _tmpIsAlive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAlive);
            _tmpIsAlive = _tmp_3 != 0;
            _item.setIsAlive(_tmpIsAlive);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, and both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns only the nodes whose network_id equals networkId; a network with no nodes gives an
  // empty list.
  @Override
  public Object getNodesForNetwork(final long networkId,
      Continuation<? super List<NetworkNode>> continuation) {
    final String _sql = "SELECT * FROM nodes WHERE network_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound before suspending, so the list matches the networkId passed at call time.
    _statement.bindLong(_argIndex, networkId);
    return CoroutinesRoom.execute(__db, false, new Callable<List<NetworkNode>>() {
      @Override
      public List<NetworkNode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The same name-based mapping as getAllNetworkNodes; a column change must be made in
          // every reader in this class.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_address");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfFirstSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "first_seen");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
          final int _cursorIndexOfNetworkID = CursorUtil.getColumnIndexOrThrow(_cursor, "network_id");
          final int _cursorIndexOfVendorName = CursorUtil.getColumnIndexOrThrow(_cursor, "VendorName");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfIsTrustedIP = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_ip");
          final int _cursorIndexOfIsTrustedMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_mac");
          final int _cursorIndexOfIsTrustedHostname = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_hostname");
          final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlive");
          final List<NetworkNode> _result = new ArrayList<NetworkNode>(_cursor.getCount());
          // Each row becomes a new NetworkNode object; no object is shared between rows or with
          // other calls.
          while (_cursor.moveToNext()) {
            final NetworkNode _item;
            _item = new NetworkNode();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpIpAddress;
            _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
            _item.setIpAddress(_tmpIpAddress);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _item.setMacAddress(_tmpMacAddress);
            final String _tmpHostName;
            _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
            _item.setHostName(_tmpHostName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _item.setNickname(_tmpNickname);
            final long _tmpFirstSeen;
            _tmpFirstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
            _item.setFirstSeen(_tmpFirstSeen);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            _item.setLastSeen(_tmpLastSeen);
            final long _tmpNetworkID;
            _tmpNetworkID = _cursor.getLong(_cursorIndexOfNetworkID);
            _item.setNetworkID(_tmpNetworkID);
            final String _tmpVendorName;
            _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
            _item.setVendorName(_tmpVendorName);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final boolean _tmpIsTrustedIP;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTrustedIP);
            _tmpIsTrustedIP = _tmp != 0;
            _item.setIsTrustedIP(_tmpIsTrustedIP);
            final boolean _tmpIsTrustedMAC;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrustedMAC);
            _tmpIsTrustedMAC = _tmp_1 != 0;
            _item.setIsTrustedMAC(_tmpIsTrustedMAC);
            final boolean _tmpIsTrustedHostname;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsTrustedHostname);
            _tmpIsTrustedHostname = _tmp_2 != 0;
            _item.setIsTrustedHostname(_tmpIsTrustedHostname);
            final boolean _tmpIsAlive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAlive);
            _tmpIsAlive = _tmp_3 != 0;
            _item.setIsAlive(_tmpIsAlive);
            _result.add(_item);
          }
          // May be empty but never null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns null both when no row has this id and when that row's nickname is NULL, so the result
  // alone cannot tell the two apart.
  @Override
  public Object getNickname(final long id, Continuation<? super String> continuation) {
    final String _sql = "SELECT nickname FROM nodes WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(__db, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // moveToFirst is false for an empty cursor; column 0 is nickname, the only column
          // selected.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // A node matches only when all four values are equal. A null argument binds NULL, and in SQL
  // `column = NULL` is never true, so any null argument returns null even if a row stores NULL
  // there.
  @Override
  public Object getNode(final String ipAddress, final String macAddress, final String hostName,
      final long networkId, Continuation<? super NetworkNode> continuation) {
    final String _sql = "SELECT * FROM nodes WHERE ip_address = ? AND mac_address = ? AND host_name = ? AND network_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (ipAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ipAddress);
    }
    _argIndex = 2;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    _argIndex = 3;
    if (hostName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostName);
    }
    _argIndex = 4;
    // networkId is a primitive long, so unlike the three text values it is never bound as NULL.
    _statement.bindLong(_argIndex, networkId);
    return CoroutinesRoom.execute(__db, false, new Callable<NetworkNode>() {
      @Override
      public NetworkNode call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_address");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfFirstSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "first_seen");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
          final int _cursorIndexOfNetworkID = CursorUtil.getColumnIndexOrThrow(_cursor, "network_id");
          final int _cursorIndexOfVendorName = CursorUtil.getColumnIndexOrThrow(_cursor, "VendorName");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfIsTrustedIP = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_ip");
          final int _cursorIndexOfIsTrustedMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_mac");
          final int _cursorIndexOfIsTrustedHostname = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_hostname");
          final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlive");
          final NetworkNode _result;
          // Only the first matching row is mapped; with no ORDER BY, which of several matching
          // rows that is cannot be relied on.
          if (_cursor.moveToFirst()) {
            _result = new NetworkNode();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpIpAddress;
            _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
            _result.setIpAddress(_tmpIpAddress);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _result.setMacAddress(_tmpMacAddress);
            final String _tmpHostName;
            _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
            _result.setHostName(_tmpHostName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _result.setNickname(_tmpNickname);
            final long _tmpFirstSeen;
            _tmpFirstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
            _result.setFirstSeen(_tmpFirstSeen);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            _result.setLastSeen(_tmpLastSeen);
            final long _tmpNetworkID;
            _tmpNetworkID = _cursor.getLong(_cursorIndexOfNetworkID);
            _result.setNetworkID(_tmpNetworkID);
            final String _tmpVendorName;
            _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
            _result.setVendorName(_tmpVendorName);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final boolean _tmpIsTrustedIP;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTrustedIP);
            _tmpIsTrustedIP = _tmp != 0;
            _result.setIsTrustedIP(_tmpIsTrustedIP);
            final boolean _tmpIsTrustedMAC;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrustedMAC);
            _tmpIsTrustedMAC = _tmp_1 != 0;
            _result.setIsTrustedMAC(_tmpIsTrustedMAC);
            final boolean _tmpIsTrustedHostname;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsTrustedHostname);
            _tmpIsTrustedHostname = _tmp_2 != 0;
            _result.setIsTrustedHostname(_tmpIsTrustedHostname);
            final boolean _tmpIsAlive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAlive);
            _tmpIsAlive = _tmp_3 != 0;
            _result.setIsAlive(_tmpIsAlive);
          } else {
            // No match gives null rather than an exception; callers must check for it.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks a node up by its primary key, so at most one row can match; a missing id returns null.
  @Override
  public Object getNode(final long id, Continuation<? super NetworkNode> continuation) {
    final String _sql = "SELECT * FROM nodes WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(__db, false, new Callable<NetworkNode>() {
      @Override
      public NetworkNode call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same name-based column lookup as the other readers, so it must be kept in step with
          // them.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ip_address");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfFirstSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "first_seen");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
          final int _cursorIndexOfNetworkID = CursorUtil.getColumnIndexOrThrow(_cursor, "network_id");
          final int _cursorIndexOfVendorName = CursorUtil.getColumnIndexOrThrow(_cursor, "VendorName");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfIsTrustedIP = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_ip");
          final int _cursorIndexOfIsTrustedMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_mac");
          final int _cursorIndexOfIsTrustedHostname = CursorUtil.getColumnIndexOrThrow(_cursor, "is_trusted_hostname");
          final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlive");
          final NetworkNode _result;
          // Nothing is read from the cursor unless a row exists; on an empty result no NetworkNode
          // is created.
          if (_cursor.moveToFirst()) {
            _result = new NetworkNode();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpIpAddress;
            _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
            _result.setIpAddress(_tmpIpAddress);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _result.setMacAddress(_tmpMacAddress);
            final String _tmpHostName;
            _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
            _result.setHostName(_tmpHostName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            _result.setNickname(_tmpNickname);
            final long _tmpFirstSeen;
            _tmpFirstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
            _result.setFirstSeen(_tmpFirstSeen);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            _result.setLastSeen(_tmpLastSeen);
            final long _tmpNetworkID;
            _tmpNetworkID = _cursor.getLong(_cursorIndexOfNetworkID);
            _result.setNetworkID(_tmpNetworkID);
            final String _tmpVendorName;
            _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
            _result.setVendorName(_tmpVendorName);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final boolean _tmpIsTrustedIP;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTrustedIP);
            _tmpIsTrustedIP = _tmp != 0;
            _result.setIsTrustedIP(_tmpIsTrustedIP);
            final boolean _tmpIsTrustedMAC;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTrustedMAC);
            _tmpIsTrustedMAC = _tmp_1 != 0;
            _result.setIsTrustedMAC(_tmpIsTrustedMAC);
            final boolean _tmpIsTrustedHostname;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsTrustedHostname);
            _tmpIsTrustedHostname = _tmp_2 != 0;
            _result.setIsTrustedHostname(_tmpIsTrustedHostname);
            final boolean _tmpIsAlive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAlive);
            _tmpIsAlive = _tmp_3 != 0;
            _result.setIsAlive(_tmpIsAlive);
          } else {
            _result = null;
          }
          // Either a freshly built node for the matching row or null when the id is absent.
          return _result;
        } finally {
          // Runs whether or not mapping succeeded, so the cursor is closed and the pooled query
          // goes back even when the call throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
