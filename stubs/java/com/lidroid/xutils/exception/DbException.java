// Stand-in for xUtils 2 com.lidroid.xutils.exception.DbException.
package com.lidroid.xutils.exception;

/** A failed database operation of DbUtils (the SQLite error is the cause). */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
