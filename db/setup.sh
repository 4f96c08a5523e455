#!/usr/bin/env bash
# Installs MariaDB if it is missing, starts it on localhost:3306 with lower_case_table_names=1
# and loads the schema. Safe to run again.
set -eu
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
conf=/etc/mysql/mariadb.conf.d/99-go-xref.cnf
if [ ! -f "$conf" ]; then
	printf '[mysqld]\nlower_case_table_names = 1\nport = 3306\nbind-address = 127.0.0.1\n' > "$conf"
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb < src/main/sql/schema.sql
echo "MariaDB is up on localhost:3306 with the schema loaded."
