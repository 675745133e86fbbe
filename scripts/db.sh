#!/usr/bin/env bash
# Makes ready the MariaDB that the back end uses, and is safe to run again: it uses the server on 127.0.0.1:3306
# when it answers, else installs Debian's mariadb-server and starts it; it runs the server with
# lower_case_table_names=1 (the code writes the same tables as cdc_x and CDC_x), then creates the database and
# user that src/main/resources/jdbc.properties names, and the views and the version-compare package of schema/.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { grep "^$1=" src/main/resources/jdbc.properties | cut -d= -f2-; }
URL=$(prop jdbc.url); DB=${URL#*3306/}; DB=${DB%%\?*}
DB_USER=$(prop jdbc.username); DB_PASS=$(prop jdbc.password)
sql() { mysql -uroot "$@"; }   # as root through the socket, as on a fresh Debian install
up() { mysql -uroot -h127.0.0.1 -P3306 -e "select 1" >/dev/null 2>&1 || sql -e "select 1" >/dev/null 2>&1; }
start() {
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --lower-case-table-names=1
  for _ in $(seq 60); do up && return 0; sleep 1; done
  echo "MariaDB did not start" >&2; exit 1
}

if ! up; then
  if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
  fi
  start
fi
if [ "$(sql -N -e 'select @@lower_case_table_names')" != 1 ]; then
  mysqladmin -uroot shutdown
  for _ in $(seq 60); do pidof mariadbd >/dev/null || break; sleep 1; done
  start
fi
sql -e "create database if not exists \`$DB\` character set utf8mb4;
  create user if not exists '$DB_USER'@'localhost' identified by '$DB_PASS';
  create user if not exists '$DB_USER'@'127.0.0.1' identified by '$DB_PASS';
  grant all privileges on *.* to '$DB_USER'@'localhost' with grant option;
  grant all privileges on *.* to '$DB_USER'@'127.0.0.1' with grant option;"
# The database objects of src/main/resources/schema that need no entity table (the start runs every script there).
for f in oracle-dictionary version-compare; do
  { echo "DELIMITER /"; echo "set sql_mode='ORACLE'"; echo "/"; cat "src/main/resources/schema/$f.sql"; } | sql "$DB"
done
echo "MariaDB ready: database $DB, user $DB_USER"
