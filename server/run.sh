#!/usr/bin/env bash
# Starts a private PostgreSQL cluster and parse-server (config.json, cloud/main.js) on 127.0.0.1, seeds
# them from seed.json, runs the given command from the project's root, then stops both.
# Usage: server/run.sh COMMAND...
set -euo pipefail
cd "$(dirname "$0")"
SERVER=$PWD
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
WORK=$(mktemp -d /tmp/parse-server.XXXXXX)
chmod 755 "$WORK"
as_postgres() { if [ "$(id -u)" = 0 ]; then chown postgres "$WORK"; runuser -u postgres -- "$@"; else "$@"; fi; }
as_postgres "$PGBIN/initdb" -D "$WORK/db" -U postgres -A trust > /dev/null
as_postgres "$PGBIN/pg_ctl" -D "$WORK/db" -l "$WORK/postgres.log" -w \
  -o "-p 5433 -k $WORK -c listen_addresses=127.0.0.1" start > /dev/null
PARSE_PID=
stop() {
  [ -n "$PARSE_PID" ] && kill "$PARSE_PID" 2> /dev/null || true
  as_postgres "$PGBIN/pg_ctl" -D "$WORK/db" -m fast stop > /dev/null || true
  rm -rf "$WORK"
}
trap stop EXIT
"$PGBIN/psql" -q -h 127.0.0.1 -p 5433 -U postgres -c "CREATE DATABASE parse"
PARSE_SERVER_LOGS_FOLDER="$WORK/logs" node_modules/.bin/parse-server config.json > "$WORK/parse-server.log" 2>&1 &
PARSE_PID=$!
URL=http://127.0.0.1:1337/parse
for i in $(seq 1 60); do
  curl -sf "$URL/health" | grep -q ok && break
  [ "$i" = 60 ] && { cat "$WORK/parse-server.log"; exit 1; }
  sleep 1
done
MASTER=(-H "X-Parse-Application-Id: YOUR_PARSE_APPLICATION_ID" -H "X-Parse-Master-Key: LOCAL_TEST_MASTER_KEY"
  -H "Content-Type: application/json")
node -e 'const s = require("./seed.json"); console.log(JSON.stringify({ params: s.config }))' \
  | curl -sf -X PUT "${MASTER[@]}" -d @- "$URL/config" > /dev/null
for class in WordOfTheDay Word; do
  # One request a row, so that createdAt follows the order of seed.json.
  node -e 'for (const row of require("./seed.json")[process.argv[1]]) console.log(JSON.stringify(row))' "$class" \
    | while read -r row; do curl -sf -X POST "${MASTER[@]}" -d "$row" "$URL/classes/$class" > /dev/null; sleep 0.05; done
done
cd "$SERVER/.."
set +e
"$@"
rc=$?
[ $rc = 0 ] || tail -20 "$WORK/parse-server.log"
exit $rc
