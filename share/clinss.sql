-- The clinss database of clinss.English, Hindi, Gujarati, RelevanceJudgment and db.DriverManagerClass.
-- Load it as the server's root: mysql < share/clinss.sql (a second load changes nothing).
-- clinss.English and Gujarati insert the file name as the first value: the server must run without strict mode
-- (sql_mode NO_ENGINE_SUBSTITUTION), which stores it as the next id.
-- The qrel tables are created by DriverManagerClass.createQrelTable.

CREATE DATABASE IF NOT EXISTS clinss DEFAULT CHARACTER SET utf8mb4;

USE clinss;

CREATE TABLE IF NOT EXISTS english (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	title TEXT,
	pubdate DATE,
	content MEDIUMTEXT,
	firedoc VARCHAR(255),
	extra1 TEXT,
	extra2 TEXT
);

CREATE TABLE IF NOT EXISTS hindi (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	title TEXT,
	pubdate DATE,
	content MEDIUMTEXT,
	firedoc VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS gujarati (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	title TEXT,
	pubdate DATE,
	content MEDIUMTEXT,
	firedoc VARCHAR(255)
);

-- English, Hindi and Gujarati log in with 'DB_PASSWORD', DriverManagerClass with 'PASSWORD'.
CREATE USER IF NOT EXISTS 'dbuser'@'%'
	IDENTIFIED VIA mysql_native_password USING PASSWORD('DB_PASSWORD')
	OR mysql_native_password USING PASSWORD('PASSWORD');

GRANT ALL PRIVILEGES ON clinss.* TO 'dbuser'@'%';
