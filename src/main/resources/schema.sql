CREATE TABLE IF NOT EXISTS documents (
  id text PRIMARY KEY,
  notes jsonb NOT NULL
);
