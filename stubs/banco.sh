#!/usr/bin/env bash
# Stand-in for the MySQL-compatible database that the Lambda functions read: installs Debian's
# MariaDB where it is missing, starts it on localhost:3306, creates the database and user that
# argus.com.DAO.Connection falls back to (argus / argus) and loads the schema. Needs root.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || /etc/init.d/mariadb start >/dev/null
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS argus;
CREATE USER IF NOT EXISTS 'argus'@'localhost' IDENTIFIED BY 'argus';
GRANT ALL ON argus.* TO 'argus'@'localhost';
SQL
mariadb -uroot argus < src/main/resources/schema.sql
