-- The database that DatabaseHelper.createDatabase copies on first start (data.db is made from this file:
--   rm -f src/main/assets/data.db && sqlite3 src/main/assets/data.db < src/main/assets/data.sql).
-- Every value is text; rows are read by column index.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- tb_a row 1, the session: a id_user, b token, c name, d latitude*1e6, e longitude*1e6.
-- tb_a row 2, the state: a user state (0/1 sign-in, 2 sign-up, 3 signed in), b language (0 not chosen, 1 in, 2 en),
--   c connection mode (0 medium, 1 slow, 2 fast), d day of the month, e place searches that day.
CREATE TABLE tb_a (id TEXT PRIMARY KEY, a TEXT, b TEXT, c TEXT, d TEXT, e TEXT);
INSERT INTO tb_a VALUES ('1', '0', '0', '0', '0', '0');
INSERT INTO tb_a VALUES ('2', '0', '0', '0', '0', '0');
-- tb_b, the subscribed drivers' ids.
CREATE TABLE tb_b (id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT);
-- tb_c, cached server replies by key ("0" is empty): 1000 Home's promos, 1004/1005 food/shop promos,
--   2004/2005/2006 food/shop/rent categories.
CREATE TABLE tb_c (id TEXT PRIMARY KEY, a TEXT);
INSERT INTO tb_c VALUES ('1000', '0'), ('1004', '0'), ('1005', '0'), ('2004', '0'), ('2005', '0'), ('2006', '0');
PRAGMA user_version = 2;
